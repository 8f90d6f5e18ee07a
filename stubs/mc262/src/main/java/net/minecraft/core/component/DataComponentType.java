/*
 * Stand-in of the game's item component type: the key a component value is stored under.
 */
package net.minecraft.core.component;

/** Stand-in: a component type. */
public interface DataComponentType<T> {
}
