/*
 * Stand-in of the game's option: its caption key and current value. get has one return, the shape
 * the adapter's gamma read hook rewrites.
 */
package net.minecraft.client;

/** Stand-in: one option. */
public final class OptionInstance<T> {
    private final String caption;
    private volatile T value;

    public OptionInstance(String caption, T initial) {
        this.caption = caption;
        value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return caption;
    }
}
