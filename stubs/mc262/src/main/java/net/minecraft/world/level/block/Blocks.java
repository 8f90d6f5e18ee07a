/*
 * Stand-in of the game's blocks: air, registered as minecraft:air; what a level holds where
 * nothing was placed.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: the game's blocks. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(0));

    private Blocks() {
    }

    /** Registers block under minecraft:path. */
    public static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)), block);
        return block;
    }
}
