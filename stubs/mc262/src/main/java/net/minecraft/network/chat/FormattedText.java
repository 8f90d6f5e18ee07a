/*
 * Stand-in of the game's styled text: visit hands each run of text with its style to a consumer,
 * in order, until the consumer answers a value.
 */
package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in: text in styled runs. */
public interface FormattedText {
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** Stand-in: takes one run; a present answer ends the visit. */
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
