/*
 * Stand-in of the game's text style: a colour, a shadow colour, the font and whether the text is
 * obfuscated, each possibly unset (then taken from the style a text sits in), nothing set in EMPTY.
 * applyTo fills what this style leaves unset from a parent's style.
 */
package net.minecraft.network.chat;

/** Stand-in: a text style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final TextColor color;
    private final Integer shadowColor;
    private final FontDescription font;
    private final Boolean obfuscated;

    private Style(TextColor color, Integer shadowColor, FontDescription font, Boolean obfuscated) {
        this.color = color;
        this.shadowColor = shadowColor;
        this.font = font;
        this.obfuscated = obfuscated;
    }

    public TextColor getColor() {
        return color;
    }

    public Integer getShadowColor() {
        return shadowColor;
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    public boolean isObfuscated() {
        return Boolean.TRUE.equals(obfuscated);
    }

    public Style withColor(TextColor color) {
        return new Style(color, shadowColor, font, obfuscated);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withShadowColor(int argb) {
        return new Style(color, argb, font, obfuscated);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, shadowColor, font, obfuscated);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return new Style(color, shadowColor, font, obfuscated);
    }

    public boolean isEmpty() {
        return color == null && shadowColor == null && font == null && obfuscated == null;
    }

    /** This style with what it leaves unset taken from parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor,
                font != null ? font : parent.font, obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
