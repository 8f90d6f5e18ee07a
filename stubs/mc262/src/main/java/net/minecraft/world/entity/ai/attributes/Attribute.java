/*
 * Stand-in of the game's entity attribute type: the value an entity has until one is set.
 */
package net.minecraft.world.entity.ai.attributes;

/** Stand-in: an attribute type. */
public class Attribute {
    private final double defaultValue;

    public Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
