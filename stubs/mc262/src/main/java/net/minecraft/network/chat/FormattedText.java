/*
 * Stand-in of the game's styled text: a walk over its runs (text and style), the text of one run,
 * and texts joined one after another.
 */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/** Stand-in: text in styled runs. */
public interface FormattedText {
    /** Receives each run; a present result ends the walk with it. */
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    static FormattedText of(String text, Style runStyle) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(runStyle.applyTo(style), text);
            }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> result = part.visit(consumer, style);
                    if (result.isPresent()) return result;
                }
                return Optional.empty();
            }
        };
    }
}
