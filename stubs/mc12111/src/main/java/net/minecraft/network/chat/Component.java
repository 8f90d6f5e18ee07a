/*
 * Stand-in of the game's text component: a literal string.
 */
package net.minecraft.network.chat;

/** Stand-in: a text component. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
