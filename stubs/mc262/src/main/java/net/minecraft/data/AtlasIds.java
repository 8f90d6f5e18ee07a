/*
 * Stand-in of the game's atlas ids: the block atlas.
 */
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** Stand-in: ids of the texture atlases. */
public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");

    private AtlasIds() {
    }
}
