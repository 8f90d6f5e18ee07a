/*
 * Stand-in of the game's text component: a literal string or a translation key, which reads as
 * the key itself (no language is loaded).
 */
package net.minecraft.network.chat;

/** Stand-in: a text component. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    String getString();
}
