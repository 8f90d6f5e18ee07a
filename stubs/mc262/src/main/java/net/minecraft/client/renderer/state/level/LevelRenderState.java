/*
 * Stand-in of the game's level render state: what a frame extracted from the level, the camera,
 * the entities and their states, and the outline of the block under the crosshair (null for none).
 */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** Stand-in: the level as extracted for a frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final List<Entity> entities = new ArrayList<>();
    public final List<EntityRenderState> entityRenderStates = new ArrayList<>();
    public BlockOutlineRenderState blockOutlineRenderState;
}
