/*
 * Stand-in of the game's collection of a frame's draws: it keeps each draw submitted to it, in
 * order, for FeatureRenderDispatcher (or a test) to draw or read: items, models with their render
 * state and render type, model parts, custom geometry, name tags and shape outlines. submitNameTag
 * lays a tag out at its attachment point facing the camera, scaled to 0.025 of a block a pixel,
 * centred, and keeps it as text parts: a dim one behind walls unless the entity is discreet, on the
 * text background the options give (the scale constants and that opacity read are what the
 * nametag hooks follow), and the tag itself (the two NORMAL parts, each built and added to its
 * storage at once, that the badge hook matches). 26.3 and 26.4 keep the parts as texts, each built
 * by nameTag (submitNameTag__263, the body the 26.3 and 26.4 stand-ins' builds put in its place).
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelPartFeatureRenderer;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;

/** Stand-in: the draws of a frame, kept. */
public class SubmitNodeCollection implements SubmitNodeCollector {
    private static final int SEE_THROUGH_COLOR = 0x20FFFFFF;
    public final List<ItemSubmit> items = new CopyOnWriteArrayList<>();
    public final List<ModelFeatureRenderer.Submit<?>> models = new CopyOnWriteArrayList<>();
    public final List<ModelPartFeatureRenderer.Submit> parts = new CopyOnWriteArrayList<>();
    public final List<CustomGeometrySubmit> customGeometry = new CopyOnWriteArrayList<>();
    public final NameTagFeatureRenderer.Storage nameTagsSeeThrough = new NameTagFeatureRenderer.Storage();
    public final NameTagFeatureRenderer.Storage nameTags = new NameTagFeatureRenderer.Storage();
    /** 26.3, 26.4: the name tags' text parts. */
    public final TextFeatureRenderer.Storage texts = new TextFeatureRenderer.Storage();
    public final List<ShapeOutline> outlines = new CopyOnWriteArrayList<>();

    @Override
    public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light) {
        items.add(new ItemSubmit(copy(pose), stack, context, light));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submitModel(Model<?> model, Object state, PoseStack pose, Identifier texture, int light, int color) {
        submitModel((Model) model, state, pose, model.renderType(texture), light, OverlayTexture.NO_OVERLAY, color);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light,
                                int overlay, int color) {
        models.add(new ModelFeatureRenderer.Submit<>(copy(pose), model, state, renderType, light, overlay, color));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light, int overlay) {
        parts.add(new ModelPartFeatureRenderer.Submit(copy(pose), part, renderType, light, overlay));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        customGeometry.add(new CustomGeometrySubmit(copy(pose), renderType, renderer));
    }

    @Override
    public void submitNameTag(PoseStack pose, Vec3 attachment, int offsetY, Component text, boolean seeThrough,
                              int light, CameraRenderState camera) {
        pose.pushPose();
        pose.translate((float) attachment.x, (float) attachment.y + 0.5F, (float) attachment.z);
        pose.mulPose(camera.orientation);
        pose.scale(0.025F, -0.025F, 0.025F);
        Matrix4f matrix = new Matrix4f(pose.last().pose());
        pose.popPose();
        int background = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        float x = -Minecraft.getInstance().font.width(text) / 2.0F;
        float y = offsetY;
        if (seeThrough) {
            nameTagsSeeThrough.add(new NameTagFeatureRenderer.Submit(matrix, x, y, text, light, SEE_THROUGH_COLOR,
                    background, Font.DisplayMode.NORMAL));
        }
        nameTags.add(new NameTagFeatureRenderer.Submit(matrix, x, y, text, light, -1, 0, Font.DisplayMode.NORMAL));
    }

    /** 26.3, 26.4: the tag's text parts. */
    public void submitNameTag__263(PoseStack pose, Vec3 attachment, int offsetY, Component text,
                                   boolean seeThrough, int light, CameraRenderState camera) {
        pose.pushPose();
        pose.translate((float) attachment.x, (float) attachment.y + 0.5F, (float) attachment.z);
        pose.mulPose(camera.orientation);
        pose.scale(0.025F, -0.025F, 0.025F);
        Matrix4f matrix = new Matrix4f(pose.last().pose());
        pose.popPose();
        int background = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        float x = -Minecraft.getInstance().font.width(text) / 2.0F;
        float y = offsetY;
        FormattedCharSequence line = text.getVisualOrderText();
        if (seeThrough) {
            texts.add(nameTag(matrix, x, y, line, SEE_THROUGH_COLOR, background, light, Font.DisplayMode.NORMAL));
        }
        texts.add(nameTag(matrix, x, y, line, -1, 0, light, Font.DisplayMode.NORMAL));
    }

    /** 26.3, 26.4: a name tag's text part, without a shadow (the constant the shadow hook follows). */
    public static TextFeatureRenderer.Submit nameTag(Matrix4f pose, float x, float y, FormattedCharSequence text,
                                                     int color, int background, int light, Font.DisplayMode mode) {
        return new TextFeatureRenderer.Submit(pose, x, y, text, false, color, background, light, mode);
    }

    /** 26.1: the storage lays the tag out. */
    @Override
    public void submitNameTag(PoseStack pose, Vec3 attachment, int offsetY, Component text, boolean seeThrough,
                              int light, double distanceToCameraSq, CameraRenderState camera) {
        nameTags.add(pose, attachment, offsetY, text, seeThrough, light, distanceToCameraSq, camera);
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int color, float width,
                                   boolean translucent) {
        outlines.add(new ShapeOutline(copy(pose), shape, renderType, color, width, translucent));
    }

    private static PoseStack.Pose copy(PoseStack pose) {
        return new PoseStack.Pose(new Matrix4f(pose.last().pose()));
    }

    /** Stand-in: an item drawn. */
    public record ItemSubmit(PoseStack.Pose pose, ItemStack stack, ItemDisplayContext context, int light) {
    }

    /** Stand-in: a shape's outline drawn. */
    public record ShapeOutline(PoseStack.Pose pose, VoxelShape shape, RenderType renderType, int color, float width,
                               boolean translucent) {
    }

    /** Stand-in: custom geometry drawn with a render type. */
    public record CustomGeometrySubmit(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }
}
