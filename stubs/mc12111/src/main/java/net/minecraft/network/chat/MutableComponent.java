/*
 * Stand-in of the game's mutable text component, which Component.literal and translatable return.
 */
package net.minecraft.network.chat;

/** Stand-in: a text component of one string. */
public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
