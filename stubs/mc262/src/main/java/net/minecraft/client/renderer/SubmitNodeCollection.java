/*
 * Stand-in of the game's collection of one frame's draws, as the level renderer keeps them: name
 * tags (submitNameTag lays one out above its point, turned to the camera and scaled to 0.025 of a
 * block a pixel, with the options' background opacity; the scale constants and the opacity read
 * are what the nametag hooks follow), shape outlines and custom geometry, which draw runs into
 * recorded vertices (each through its pose, with its colour). Items and models are taken and not
 * kept.
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;

/** Stand-in: the draws of one frame. */
public class SubmitNodeCollection implements SubmitNodeCollector {
    public final List<NameTagFeatureRenderer.Submit> nameTags = new CopyOnWriteArrayList<>();
    public final List<ShapeOutline> outlines = new CopyOnWriteArrayList<>();
    public final List<Vertex> vertices = new CopyOnWriteArrayList<>();
    private final List<Geometry> geometry = new CopyOnWriteArrayList<>();

    public void submitNameTag(PoseStack pose, Vec3 attachment, int offset, Component text, boolean seeThrough, int light,
            CameraRenderState camera) {
        pose.pushPose();
        pose.translate(attachment.x, attachment.y, attachment.z);
        pose.mulPose(camera.orientation);
        pose.scale(0.025F, -0.025F, 0.025F);
        float opacity = Minecraft.getInstance().options.getBackgroundOpacity(0.25F);
        int background = (int) (opacity * 255.0F) << 24;
        Font font = Minecraft.getInstance().font;
        nameTags.add(new NameTagFeatureRenderer.Submit(new Matrix4f(pose.last().pose()),
                -font.width(text.getString()) / 2.0F, offset, text, seeThrough, light, 0xFFFFFFFF, background));
        pose.popPose();
    }

    @Override
    public void submitItem(PoseStack pose, ItemStack stack, ItemDisplayContext context, int light) {
    }

    @Override
    public void submitModel(Model<?> model, Object state, PoseStack pose, Identifier texture, int light, int color) {
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width,
            boolean translucent) {
        outlines.add(new ShapeOutline(new Matrix4f(pose.last().pose()), shape, type, color, width, translucent));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        geometry.add(new Geometry(new PoseStack.Pose(new Matrix4f(pose.last().pose())), type, renderer));
    }

    /** Runs the custom geometry into vertices. */
    public void draw() {
        for (Geometry each : geometry) each.renderer.render(each.pose, new Recorder(each.type));
        geometry.clear();
    }

    /** Stand-in: an outline of a shape, drawn through its pose. */
    public record ShapeOutline(Matrix4f pose, VoxelShape shape, RenderType type, int color, float width,
            boolean translucent) {
    }

    /** Stand-in: a vertex drawn, its point through its pose. */
    public record Vertex(RenderType type, float x, float y, float z, int color) {
    }

    private record Geometry(PoseStack.Pose pose, RenderType type, CustomGeometryRenderer renderer) {
    }

    /** Takes vertices of one render type into the frame's vertices. */
    private final class Recorder implements VertexConsumer {
        private final RenderType type;

        Recorder(RenderType type) {
            this.type = type;
        }

        @Override
        public void addVertex(float x, float y, float z, int color, float u, float v) {
            vertices.add(new Vertex(type, x, y, z, color));
        }

        @Override
        public VertexConsumer setColor(int argb) {
            Vertex last = vertices.remove(vertices.size() - 1);
            vertices.add(new Vertex(type, last.x(), last.y(), last.z(), argb));
            return this;
        }
    }
}
