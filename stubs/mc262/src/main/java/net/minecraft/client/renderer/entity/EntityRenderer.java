/*
 * Stand-in of the game's entity renderer. extractRenderState fills a render state from an entity
 * for a frame: invisibility, discretion, the squared distance to the camera entity, its shadow,
 * and through extractNameTags the name tag (the entity's name as shouldShowName and getNameTag give
 * it, within 64 blocks) and where it hangs (above the head). extractShadow gives the state the
 * renderer's shadow radius while the entity shadows option is on, and none otherwise (the option
 * read the entity shadows hook follows). submit hands the name tag to the collector.
 * extractNameTags has one return, the shape the badge hook matches; with a name tag it also takes
 * the text below the name (these are the calls the nametag hooks follow). 26.1 takes the name tag in
 * extractRenderState itself, in the same calls, and submits it with the squared distance to the
 * camera. For world and entities
 * the state also takes the entity's position at the frame's partial tick.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in: draws one kind of entity. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    private static final double NAME_TAG_RANGE_SQ = 64.0 * 64.0;
    /** 26.1 takes the name tag in extractRenderState itself and submits it with the distance. */
    private static final boolean RELEASE_26_1 = Minecraft.RELEASE.equals("26.1");
    protected float shadowRadius = 0.5F;

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.getPose() == Pose.CROUCHING;
        Vec3 at = entity.getPosition(partialTick);
        state.x = at.x;
        state.y = at.y;
        state.z = at.z;
        Entity camera = Minecraft.getInstance().getCameraEntity();
        state.distanceToCameraSq = camera == null ? 0.0 : square(entity.getX() - camera.getX())
                + square(entity.getY() - camera.getY()) + square(entity.getZ() - camera.getZ());
        extractShadow(state, Minecraft.getInstance(), entity.level());
        if (!RELEASE_26_1) {
            extractNameTags(entity, state, partialTick, state.distanceToCameraSq, NAME_TAG_RANGE_SQ);
        } else if (state.distanceToCameraSq < NAME_TAG_RANGE_SQ && shouldShowName(entity, state.distanceToCameraSq)) {
            state.nameTag = getNameTag(entity);
            state.nameTagAttachment = new Vec3(0.0, entity.getEyeHeight() + 0.5, 0.0);
            state.scoreText = entity.belowNameDisplay();
        } else {
            state.nameTag = null;
            state.nameTagAttachment = null;
            state.scoreText = null;
        }
    }

    public void extractShadow(EntityRenderState state, Minecraft minecraft, Level level) {
        state.shadowRadius = minecraft.options.entityShadows().get() ? shadowRadius : 0.0F;
    }

    protected void extractNameTags(T entity, S state, float partialTick, double distanceToCameraSq, double rangeSq) {
        if (distanceToCameraSq < rangeSq && shouldShowName(entity, distanceToCameraSq)) {
            state.nameTag = getNameTag(entity);
            state.nameTagAttachment = new Vec3(0.0, entity.getEyeHeight() + 0.5, 0.0);
        } else {
            state.nameTag = null;
            state.nameTagAttachment = null;
        }
        state.scoreText = state.nameTag == null ? null : entity.belowNameDisplay();
    }

    /** Names show for entities other than the one the camera is on. */
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return entity != Minecraft.getInstance().getCameraEntity();
    }

    protected Component getNameTag(T entity) {
        return entity.getDisplayName();
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null && RELEASE_26_1) {
            collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, !state.isDiscrete, state.lightCoords,
                    state.distanceToCameraSq, camera);
            if (state.scoreText != null) {
                collector.submitNameTag(pose, state.nameTagAttachment, 10, state.scoreText, !state.isDiscrete,
                        state.lightCoords, state.distanceToCameraSq, camera);
            }
        } else if (state.nameTag != null) {
            collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, !state.isDiscrete, state.lightCoords,
                    camera);
            if (state.scoreText != null) {
                collector.submitNameTag(pose, state.nameTagAttachment, 10, state.scoreText, !state.isDiscrete,
                        state.lightCoords, camera);
            }
        }
    }

    private static double square(double value) {
        return value * value;
    }
}
