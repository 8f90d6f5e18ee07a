/*
 * Stand-in of the game's text style: the font and whether the text is obfuscated, nothing set in
 * EMPTY. applyTo fills what this style leaves unset from a parent's style.
 */
package net.minecraft.network.chat;

/** Stand-in: a text style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final FontDescription font;
    private final Boolean obfuscated;

    private Style(FontDescription font, Boolean obfuscated) {
        this.font = font;
        this.obfuscated = obfuscated;
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    public boolean isObfuscated() {
        return Boolean.TRUE.equals(obfuscated);
    }

    public Style withFont(FontDescription font) {
        return new Style(font, obfuscated);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return new Style(font, obfuscated);
    }

    public Style applyTo(Style parent) {
        return new Style(font == null ? parent.font : font, obfuscated == null ? parent.obfuscated : obfuscated);
    }
}
