/*
 * Stand-in of the game's holder of item components: the value stored under a type, or null.
 */
package net.minecraft.core.component;

/** Stand-in: something that holds components. */
public interface DataComponentHolder {
    <T> T get(DataComponentType<? extends T> type);
}
