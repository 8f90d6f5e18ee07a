/*
 * Stand-in of the game's model part: boxes (cubes), named child parts, a position and rotation
 * that reset to the initial pose, visibility and skipDraw. translateAndRotate moves a pose stack
 * onto the part. render draws the part under its pose: its own cubes through compile unless
 * skipDraw is set (the check the skin layer hook finds before compile), then its children; each
 * cube gives the consumer its six faces, four vertices each, in sixteenths of a block.
 */
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Quaternionf;

/** Stand-in: a part of a model. */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float initialX, initialY, initialZ;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Places the part and makes that its initial pose. */
    public ModelPart setInitialPose(float x, float y, float z) {
        initialX = x;
        initialY = y;
        initialZ = z;
        resetPose();
        return this;
    }

    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = yRot = zRot = 0.0F;
    }

    /** This part and every part under it. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (!skipDraw) {
            compile(pose.last(), buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (Cube cube : cubes) cube.compile(pose, buffer, light, overlay, color);
    }

    /** Stand-in: a box from one corner to the other, in pixels. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        /** Corners by bit: x 4, y 2, z 1; each face with its outward normal. */
        private static final int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

        /** A box at x, y, z of size w, h, d, grown by grow on every side. */
        public static Cube of(float x, float y, float z, float w, float h, float d, float grow) {
            return new Cube(x - grow, y - grow, z - grow, x + w + grow, y + h + grow, z + d + grow);
        }

        void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            for (int face = 0; face < FACES.length; face++) {
                for (int corner : FACES[face]) {
                    buffer.addVertex(pose, ((corner & 4) == 0 ? minX : maxX) / 16.0F,
                                    ((corner & 2) == 0 ? minY : maxY) / 16.0F, ((corner & 1) == 0 ? minZ : maxZ) / 16.0F)
                            .setColor(color).setUv(0.0F, 0.0F).setOverlay(overlay).setLight(light)
                            .setNormal(pose, NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]);
                }
            }
        }
    }
}
