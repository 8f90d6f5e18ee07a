/*
 * Stand-in of the game's text component: a literal string, or a translation key, which reads as
 * itself since the stand-in loads no language (as the game reads a key it has no text for), with
 * a style and the components appended to it.
 */
package net.minecraft.network.chat;

/** Stand-in: a text component. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    String getString();
}
