/*
 * Stand-in of the game's formatted text: walked run by run, each run with its style.
 */
package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in: text with styles. */
public interface FormattedText {
    /** Hands each run, with its style over style, to consumer until it answers something. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** Stand-in: takes the runs of a text. */
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
