/*
 * Stand-in of the game's mutable text component, which Component.literal, translatable and empty
 * return: its text, its style and the components appended to it, walked in that order.
 */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: a text component of one string and the ones appended to it. */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new CopyOnWriteArrayList<>();
    private volatile Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(text);
        for (Component sibling : siblings) all.append(sibling.getString());
        return all.toString();
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        if (!text.isEmpty()) {
            Optional<T> answer = consumer.accept(own, text);
            if (answer.isPresent()) return answer;
        }
        for (Component sibling : siblings) {
            Optional<T> answer = sibling.visit(consumer, own);
            if (answer.isPresent()) return answer;
        }
        return Optional.empty();
    }
}
