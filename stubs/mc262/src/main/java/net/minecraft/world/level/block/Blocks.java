/*
 * Stand-in of the game's block constants: air, registered under its id in the block registry.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Stand-in: the blocks. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));

    private Blocks() {
    }

    /** Loads this class, and so registers the blocks. */
    public static void bootstrap() {
    }

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)), block);
        return block;
    }
}
