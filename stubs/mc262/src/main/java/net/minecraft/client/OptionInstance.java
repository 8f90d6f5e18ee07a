/*
 * Stand-in of the game's option: its caption key, current value, and what the game does when it is
 * set (for some options, handing the value on to the window). get has one return, the shape the
 * adapter's gamma read hook rewrites.
 */
package net.minecraft.client;

import java.util.function.Consumer;

/** Stand-in: one option. */
public final class OptionInstance<T> {
    private final String caption;
    private final Consumer<T> onValueUpdate;
    private volatile T value;

    public OptionInstance(String caption, T initial) {
        this(caption, initial, value -> { });
    }

    public OptionInstance(String caption, T initial, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.onValueUpdate = onValueUpdate;
        value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }

    @Override
    public String toString() {
        return caption;
    }
}
