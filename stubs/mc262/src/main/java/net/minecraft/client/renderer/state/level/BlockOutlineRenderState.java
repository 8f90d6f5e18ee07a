/*
 * Stand-in of the game's outline state of the block under the crosshair: its position, its
 * shape and whether it is drawn translucent.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in: the block outline as extracted for a frame. */
public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, VoxelShape shape) {
}
