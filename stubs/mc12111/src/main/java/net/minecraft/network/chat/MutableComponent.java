/*
 * Stand-in of the game's mutable text component, which Component.literal returns.
 */
package net.minecraft.network.chat;

/** Stand-in: a literal text component. */
public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }
}
