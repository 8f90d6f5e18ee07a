/*
 * Stand-in of the game's environment attribute: a named value of the surroundings (sky colour,
 * sun angle ...) with the value it has where nothing sets it.
 */
package net.minecraft.world.attribute;

/** Stand-in: an environment attribute. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;

    public EnvironmentAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
