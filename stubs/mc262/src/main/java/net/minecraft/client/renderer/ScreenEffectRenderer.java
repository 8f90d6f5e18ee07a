/*
 * Stand-in of the game's screen effects drawn over the view: the fire seen while burning, two
 * quads of the fire sprite 0.3 below the eyes tilted left and right, and the water seen from under
 * water, the underwater texture over the view, moved with the player's turn. submitFire's
 * geometry lambda is the class's first (lambda$submitFire$0, where the fire height hooks sit) and
 * each quad takes the fire colour constant (where the fire opacity hook sits).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;

/** Stand-in: screen effects. */
public final class ScreenEffectRenderer {
    private static final Identifier UNDERWATER_LOCATION = Identifier.withDefaultNamespace("textures/misc/underwater.png");

    private ScreenEffectRenderer() {
    }

    public static void submitFire(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite) {
        collector.submitCustomGeometry(poseStack, sprite.atlas(), (pose, consumer) -> {
            buildFireQuad(sprite, consumer, new Matrix4f(pose.pose()).translate(0.24F, -0.3F, 0.0F).rotateY(0.17453292F));
            buildFireQuad(sprite, consumer, new Matrix4f(pose.pose()).translate(-0.24F, -0.3F, 0.0F).rotateY(-0.17453292F));
        });
    }

    private static void buildFireQuad(TextureAtlasSprite sprite, VertexConsumer consumer, Matrix4f matrix) {
        int color = 0xE5FFFFFF;
        consumer.addVertex(matrix, -0.5F, -0.5F, -0.5F).setUv(sprite.getU1(), sprite.getV1()).setColor(color);
        consumer.addVertex(matrix, 0.5F, -0.5F, -0.5F).setUv(sprite.getU0(), sprite.getV1()).setColor(color);
        consumer.addVertex(matrix, 0.5F, 0.5F, -0.5F).setUv(sprite.getU0(), sprite.getV0()).setColor(color);
        consumer.addVertex(matrix, -0.5F, 0.5F, -0.5F).setUv(sprite.getU1(), sprite.getV0()).setColor(color);
    }

    public static void submitWater(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector) {
        float shift = minecraft.player == null ? 0 : -minecraft.player.getYRot() / 64.0F;
        collector.submitCustomGeometry(poseStack, UNDERWATER_LOCATION, (pose, consumer) -> {
            Matrix4f matrix = pose.pose();
            consumer.addVertex(matrix, -1.0F, -1.0F, -0.5F).setUv(4.0F + shift, 4.0F).setColor(0x19FFFFFF);
            consumer.addVertex(matrix, 1.0F, -1.0F, -0.5F).setUv(shift, 4.0F).setColor(0x19FFFFFF);
            consumer.addVertex(matrix, 1.0F, 1.0F, -0.5F).setUv(shift, 0.0F).setColor(0x19FFFFFF);
            consumer.addVertex(matrix, -1.0F, 1.0F, -0.5F).setUv(4.0F + shift, 0.0F).setColor(0x19FFFFFF);
        });
    }
}
