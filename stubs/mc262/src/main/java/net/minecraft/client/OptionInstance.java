/*
 * Stand-in of one game option: its value, and what the game does when it is set (for some
 * options, handing the value on to the window).
 */
package net.minecraft.client;

import java.util.function.Consumer;

/** Stand-in: an option value. */
public final class OptionInstance<T> {
    private final Consumer<T> onValueUpdate;
    private volatile T value;

    public OptionInstance(T initial) {
        this(initial, value -> { });
    }

    public OptionInstance(T initial, Consumer<T> onValueUpdate) {
        value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        onValueUpdate.accept(value);
    }
}
