/*
 * Stand-in of the game's text style: a colour, or none (the text's surroundings decide).
 */
package net.minecraft.network.chat;

/** Stand-in: a text style. */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }

    /** The RGB colour, null for none. */
    public Integer color() {
        return color;
    }

    /** This style over parent: its colour, or the parent's where it has none. */
    public Style applyTo(Style parent) {
        return color != null ? this : parent;
    }
}
