/*
 * Stand-in of the game's attribute registry entries that the stand-in's entities read.
 */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: attributes. */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);
    public static final Holder<Attribute> JUMP_STRENGTH = register("jump_strength", 0.42);

    private Attributes() {
    }

    /**
     * The holder is made bare, unlike the game's, which registers each attribute.
     */
    private static Holder<Attribute> register(String name, double defaultValue) {
        return new Holder.Reference<>(ResourceKey.create(Registries.ATTRIBUTE, Identifier.withDefaultNamespace(name)),
                new Attribute(defaultValue));
    }
}
