/*
 * Stand-in of the game's text colour: an RGB value.
 */
package net.minecraft.network.chat;

/** Stand-in: a text colour. */
public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public int getValue() {
        return value;
    }
}
