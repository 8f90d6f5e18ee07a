/*
 * Stand-in of the game's registry keys: the registries the stand-in's holders name.
 */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: keys of the game's registries. */
public final class Registries {
    public static final ResourceKey<?> ITEM = key("item");
    public static final ResourceKey<?> MOB_EFFECT = key("mob_effect");
    public static final ResourceKey<?> ATTRIBUTE = key("attribute");
    public static final ResourceKey<?> BIOME = key("worldgen/biome");
    public static final ResourceKey<?> DIMENSION = key("dimension");
    public static final ResourceKey<?> DIMENSION_TYPE = key("dimension_type");
    public static final ResourceKey<?> BLOCK = key("block");

    private Registries() {
    }

    private static ResourceKey<?> key(String name) {
        return ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name));
    }
}
