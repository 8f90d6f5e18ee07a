/*
 * Stand-in of the game's text style: a colour and a shadow colour, each possibly unset (then taken
 * from the style a text sits in).
 */
package net.minecraft.network.chat;

/** Stand-in: a text style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final TextColor color;
    private final Integer shadowColor;

    private Style(TextColor color, Integer shadowColor) {
        this.color = color;
        this.shadowColor = shadowColor;
    }

    public TextColor getColor() {
        return color;
    }

    public Integer getShadowColor() {
        return shadowColor;
    }

    public Style withColor(TextColor color) {
        return new Style(color, shadowColor);
    }

    public Style withShadowColor(int argb) {
        return new Style(color, argb);
    }

    public boolean isEmpty() {
        return color == null && shadowColor == null;
    }

    /** This style with what it leaves unset taken from parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor);
    }
}
