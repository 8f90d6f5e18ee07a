/*
 * Stand-in of the game's mutable text component, which Component.literal, translatable and empty
 * return: its own text in its style, then the components appended to it, each in its own style
 * over this one's. getString reads them all in order.
 */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: a text component of one string and its siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new CopyOnWriteArrayList<>();
    private volatile Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        if (!text.isEmpty()) {
            Optional<T> stop = consumer.accept(own, text);
            if (stop.isPresent()) return stop;
        }
        for (Component sibling : siblings) {
            Optional<T> stop = sibling.visit(consumer, own);
            if (stop.isPresent()) return stop;
        }
        return Optional.empty();
    }
}
