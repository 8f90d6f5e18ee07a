/*
 * Stand-in of the game's screen effects drawn over the view: the fire seen while burning, two
 * quads of the fire sprite 0.3 below the eyes tilted left and right, and the water seen from under
 * water, the underwater texture over the view, moved with the player's turn. submitFire's
 * geometry lambda is the class's first (lambda$submitFire$0, where the fire height hooks sit) and
 * each quad takes the fire colour constant (where the fire opacity hook sits). Each is submitted as
 * custom geometry with a render type of its texture. 26.1 writes them into the buffers at once
 * (renderFire, where both fire hooks sit: the -0.3 offset once and the 0.9 opacity at each of the
 * four corners; renderWater).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in: screen effects. */
public final class ScreenEffectRenderer {
    private static final Identifier UNDERWATER_LOCATION = Identifier.withDefaultNamespace("textures/misc/underwater.png");
    private static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final RenderType FIRE = new RenderType("fire_screen_effect", TextureTransform.NO_TEXTURE_TRANSFORM,
            BLOCK_ATLAS);
    private static final RenderType UNDERWATER = new RenderType("underwater_screen_effect",
            TextureTransform.NO_TEXTURE_TRANSFORM, UNDERWATER_LOCATION);

    private ScreenEffectRenderer() {
    }

    public static void submitFire(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite) {
        collector.submitCustomGeometry(poseStack, FIRE, (pose, consumer) -> {
            buildFireQuad(sprite, consumer, new Matrix4f(pose.pose()).translate(0.24F, -0.3F, 0.0F).rotateY(0.17453292F));
            buildFireQuad(sprite, consumer, new Matrix4f(pose.pose()).translate(-0.24F, -0.3F, 0.0F).rotateY(-0.17453292F));
        });
    }

    private static void buildFireQuad(TextureAtlasSprite sprite, VertexConsumer consumer, Matrix4f matrix) {
        int color = 0xE5FFFFFF;
        vertex(consumer, matrix, -0.5F, -0.5F, color, sprite.getU1(), sprite.getV1());
        vertex(consumer, matrix, 0.5F, -0.5F, color, sprite.getU0(), sprite.getV1());
        vertex(consumer, matrix, 0.5F, 0.5F, color, sprite.getU0(), sprite.getV0());
        vertex(consumer, matrix, -0.5F, 0.5F, color, sprite.getU1(), sprite.getV0());
    }

    /** 26.1: the fire's two quads written into the buffers, each corner at 0.9 opacity. */
    public static void renderFire(PoseStack poseStack, MultiBufferSource buffers, TextureAtlasSprite sprite) {
        VertexConsumer consumer = buffers.getBuffer(FIRE);
        for (int side = -1; side <= 1; side += 2) {
            Matrix4f matrix = new Matrix4f(poseStack.last().pose()).translate(-side * 0.24F, -0.3F, 0.0F)
                    .rotateY(-side * 0.17453292F);
            vertex(consumer, matrix, -0.5F, -0.5F, ARGB.white(0.9F), sprite.getU1(), sprite.getV1());
            vertex(consumer, matrix, 0.5F, -0.5F, ARGB.white(0.9F), sprite.getU0(), sprite.getV1());
            vertex(consumer, matrix, 0.5F, 0.5F, ARGB.white(0.9F), sprite.getU0(), sprite.getV0());
            vertex(consumer, matrix, -0.5F, 0.5F, ARGB.white(0.9F), sprite.getU1(), sprite.getV0());
        }
    }

    /** A vertex at x, y, -0.5 through the matrix. */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, int color, float u, float v) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, -0.5F));
        consumer.addVertex(at.x, at.y, at.z).setColor(color).setUv(u, v);
    }

    /** 26.1: the underwater texture written into the buffers. */
    public static void renderWater(Minecraft minecraft, PoseStack poseStack, MultiBufferSource buffers) {
        float shift = minecraft.player == null ? 0 : -minecraft.player.getYRot() / 64.0F;
        VertexConsumer consumer = buffers.getBuffer(UNDERWATER);
        Matrix4f pose = poseStack.last().pose();
        vertex(consumer, pose, -1.0F, -1.0F, 0x19FFFFFF, 4.0F + shift, 4.0F);
        vertex(consumer, pose, 1.0F, -1.0F, 0x19FFFFFF, shift, 4.0F);
        vertex(consumer, pose, 1.0F, 1.0F, 0x19FFFFFF, shift, 0.0F);
        vertex(consumer, pose, -1.0F, 1.0F, 0x19FFFFFF, 4.0F + shift, 0.0F);
    }

    public static void submitWater(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector) {
        float shift = minecraft.player == null ? 0 : -minecraft.player.getYRot() / 64.0F;
        collector.submitCustomGeometry(poseStack, UNDERWATER, (pose, consumer) -> {
            vertex(consumer, pose.pose(), -1.0F, -1.0F, 0x19FFFFFF, 4.0F + shift, 4.0F);
            vertex(consumer, pose.pose(), 1.0F, -1.0F, 0x19FFFFFF, shift, 4.0F);
            vertex(consumer, pose.pose(), 1.0F, 1.0F, 0x19FFFFFF, shift, 0.0F);
            vertex(consumer, pose.pose(), -1.0F, 1.0F, 0x19FFFFFF, 4.0F + shift, 0.0F);
        });
    }
}
