/*
 * Stand-in of the game's text component: contents (a literal string, or a translation key, which
 * reads as itself since the stand-in loads no language, as the game reads a key it has no text
 * for), a style and sibling components appended after it. Its string and its styled runs cover the
 * contents, then each sibling in order.
 */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in: a text component. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The contents in this style, then each sibling's runs with this style under theirs. */
    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
        Style own = getStyle().applyTo(style);
        Optional<T> result = getContents().visit(consumer, own);
        for (int i = 0; result.isEmpty() && i < getSiblings().size(); i++) {
            result = getSiblings().get(i).visit(consumer, own);
        }
        return result;
    }

    /** 26.4: the runs, under that release's name. */
    default <T> Optional<T> visitUnbounded(StyledContentConsumer<T> consumer, Style style) {
        return visit(consumer, style);
    }

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, part) -> {
            text.append(part);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    /** One literal component a run, each in the style it shows with. */
    default List<Component> toFlatList() {
        List<Component> runs = new ArrayList<>();
        visit((style, part) -> {
            if (!part.isEmpty()) runs.add(literal(part).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return runs;
    }

    /** The characters in display order, each with its style. */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> runs = new ArrayList<>();
        visit((style, part) -> {
            runs.add(FormattedCharSequence.forward(part, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(runs);
    }
}
