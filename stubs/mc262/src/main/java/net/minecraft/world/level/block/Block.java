/*
 * Stand-in of the game's block type: the light it emits and its one state. Its id is its key in
 * BuiltInRegistries.BLOCK.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in: a block type. */
public class Block extends BlockBehaviour {
    private final int lightEmission;
    private final BlockState defaultState = new BlockState(this);

    public Block(int lightEmission) {
        this.lightEmission = lightEmission;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
