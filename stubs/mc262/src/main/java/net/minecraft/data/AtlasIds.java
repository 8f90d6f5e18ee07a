/*
 * Stand-in of the game's atlas ids: the block atlas, and the GUI's (26.4 keeps it in the atlas
 * manager).
 */
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** Stand-in: ids of the texture atlases. */
public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");
    public static final Identifier GUI = Identifier.withDefaultNamespace("gui");

    private AtlasIds() {
    }
}
