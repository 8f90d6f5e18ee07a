/*
 * Stand-in of the game's component contents: what a component holds before its siblings, handed
 * to a styled walk as one run.
 */
package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in: the contents of a component. */
public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
