/*
 * Stand-in of the game's mutable text component, which Component.literal, translatable and empty
 * return: contents, a style and the siblings appended to it, each in its own style over this one's.
 */
package net.minecraft.network.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in: a text component that can be added to and styled. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new CopyOnWriteArrayList<>();
    private volatile Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    /** This component in the given colour (0xRRGGBB). */
    public MutableComponent withColor(int rgb) {
        return withStyle(style.withColor(TextColor.fromRgb(rgb)));
    }

    @Override
    public String toString() {
        return getString();
    }
}
