/*
 * Stand-in of the game's entity renderer, the one the stand-in draws every entity with.
 * extractShadow gives the render state the renderer's shadow radius while the entity shadows
 * option is on, and none otherwise (the option read the entity shadows hook follows).
 * extractRenderState takes the entity's position at the frame's partial tick and its height, and
 * extracts its name tag: extractNameTags asks shouldShowName (other players, and entities with a
 * custom name, within 64 blocks of the camera), then takes getNameTag (the display name) and hangs
 * it half a block above the head, and the text below the name with it; these are the calls the
 * nametag hooks follow. submit hands the name tags to the frame's collection.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in: draws an entity. */
public class EntityRenderer {
    private static final double NAME_RANGE = 64.0;
    protected float shadowRadius = 0.5F;

    public void extractShadow(EntityRenderState state, Minecraft minecraft, Level level) {
        state.shadowRadius = minecraft.options.entityShadows().get() ? shadowRadius : 0.0F;
    }

    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(Entity entity, EntityRenderState state, float partialTick) {
        Vec3 at = entity.getPosition(partialTick);
        state.x = at.x;
        state.y = at.y;
        state.z = at.z;
        state.boundingBoxHeight = entity.getBbHeight();
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        double dx = at.x - camera.x, dy = at.y - camera.y, dz = at.z - camera.z;
        extractNameTags(entity, state, partialTick, dx * dx + dy * dy + dz * dz, 0.5);
    }

    protected void extractNameTags(Entity entity, EntityRenderState state, float partialTick, double distanceToCameraSq,
            double nameTagOffset) {
        if (shouldShowName(entity, distanceToCameraSq)) {
            state.nameTag = getNameTag(entity);
            state.nameTagAttachment = new Vec3(0, state.boundingBoxHeight + nameTagOffset, 0);
        }
        if (state.nameTag != null) state.scoreText = entity.belowNameDisplay();
    }

    protected boolean shouldShowName(Entity entity, double distanceToCameraSq) {
        return entity != Minecraft.getInstance().player && (entity instanceof Player || entity.hasCustomName())
                && distanceToCameraSq < NAME_RANGE * NAME_RANGE;
    }

    protected Component getNameTag(Entity entity) {
        return entity.getDisplayName();
    }

    public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollection collector, CameraRenderState camera) {
        if (state.nameTag == null) return;
        pose.pushPose();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, true, state.lightCoords, camera);
        if (state.scoreText != null) {
            collector.submitNameTag(pose, state.nameTagAttachment, 10, state.scoreText, true, state.lightCoords, camera);
        }
        pose.popPose();
    }
}
