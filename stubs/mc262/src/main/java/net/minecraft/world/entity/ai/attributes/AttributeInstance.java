/*
 * Stand-in of the game's attribute of one entity: its base value, which is its value.
 */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** Stand-in: an entity's attribute. */
public class AttributeInstance {
    private volatile double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        baseValue = attribute.value().getDefaultValue();
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
