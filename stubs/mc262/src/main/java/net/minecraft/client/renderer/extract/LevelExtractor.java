/*
 * Stand-in of the game's level extractor, which takes from the level what a frame draws. allChanged
 * marks every loaded section for rebuilding, counted here in place of the rebuild.
 * extractVisibleEntities extracts each entity of the level through extractEntity, with the
 * entity's renderer (all but the camera's own in first person; one return: the shape the entity
 * hitbox and health label hooks bracket), and extractBlockOutline the outline of the block the crosshair hits, when it is not
 * air.
 */
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;

/** Stand-in: extracts the level for a frame. */
public class LevelExtractor {
    private volatile int rebuilds;

    public void allChanged() {
        rebuilds++;
    }

    /** How many times the whole level was marked for rebuilding. */
    public int rebuilds() {
        return rebuilds;
    }

    public void extractVisibleEntities(Camera camera, Frustum frustum, DeltaTracker deltaTracker, LevelRenderState state) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        state.entities.clear();
        state.entityRenderStates.clear();
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (entity != camera.entity() || camera.isDetached()) {
                state.entities.add(entity);
                state.entityRenderStates.add(extractEntity(entity, partialTick));
            }
        }
    }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderer<Entity, EntityRenderState> renderer = Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(entity);
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractBlockOutline(Camera camera, LevelRenderState state) {
        state.blockOutlineRenderState = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.hitResult instanceof BlockHitResult hit) {
            BlockState block = minecraft.level.getBlockState(hit.getBlockPos());
            if (!block.isAir()) state.blockOutlineRenderState = new BlockOutlineRenderState(hit.getBlockPos(), false, Shapes.block());
        }
    }
}
