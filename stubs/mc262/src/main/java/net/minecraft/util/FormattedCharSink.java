/*
 * Stand-in of the game's character sink: one character at a position, in a style; false stops.
 */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in: receives characters. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
