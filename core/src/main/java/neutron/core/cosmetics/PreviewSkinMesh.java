/*
 * Turns a player skin into the textured quads of the player model for the wardrobe preview. Model
 * space is in skin pixels with y pointing down, the neck at the origin, the face towards -z and the
 * player's right arm towards -x: the head spans y -8..0, the body 0..12 and the legs 12..24. Each
 * box face is one quad of four vertices, top-left, bottom-left, bottom-right, top-right as seen from
 * outside, with its outward normal, u and v as fractions of the skin image, white and textured;
 * each face is laid out on the skin the way the game lays out a box. A 64×64 skin adds the outer
 * layer (hat, jacket, sleeves, trousers); a legacy 64×32 skin has only the hat and mirrors its
 * right limbs for the left ones.
 */
package neutron.core.cosmetics;

import java.awt.image.BufferedImage;

/** Player model quads for a preview skin. */
public final class PreviewSkinMesh {
    private PreviewSkinMesh() {}

    /** Receives the vertices, four to a quad: position, normal, texture coordinates and colour. */
    @FunctionalInterface
    public interface Vertices {
        void vertex(float x, float y, float z, float nx, float ny, float nz, float u, float v, int rgb,
                    boolean textured);
    }

    /** Emits the player model for skin; false, emitting nothing, for an image of another size. */
    public static boolean emit(PreviewSkin skin, Vertices out) {
        BufferedImage image = skin.image;
        if (image == null || image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32))
            return false;
        float th = image.getHeight();
        boolean modern = th == 64;
        float arm = skin.slim ? 3 : 4, armTop = skin.slim ? 0.5F : 0;
        Box head = new Box(-4, -8, -4, 8, 8, 8);
        Box body = new Box(-4, 0, -2, 8, 12, 4);
        Box rightArm = new Box(-4 - arm, armTop, -2, arm, 12, 4);
        Box leftArm = new Box(4, armTop, -2, arm, 12, 4);
        Box rightLeg = new Box(-3.9F, 12, -2, 4, 12, 4);
        Box leftLeg = new Box(-0.1F, 12, -2, 4, 12, 4);
        head.emit(out, 0, 0, 0, th);
        body.emit(out, 16, 16, 0, th);
        rightArm.emit(out, 40, 16, 0, th);
        rightLeg.emit(out, 0, 16, 0, th);
        head.emit(out, 32, 0, 0.5F, th);
        if (modern) {
            leftArm.emit(out, 32, 48, 0, th);
            leftLeg.emit(out, 16, 48, 0, th);
            body.emit(out, 16, 32, 0.25F, th);
            rightArm.emit(out, 40, 32, 0.25F, th);
            leftArm.emit(out, 48, 48, 0.25F, th);
            rightLeg.emit(out, 0, 32, 0.25F, th);
            leftLeg.emit(out, 0, 48, 0.25F, th);
        } else {
            // The right limb reflected across x = 0, each quad reversed so it still faces out.
            float[] quad = new float[32];
            int[] count = {0};
            Vertices mirror = (x, y, z, nx, ny, nz, u, v, rgb, textured) -> {
                int i = count[0]++ * 8;
                quad[i] = -x; quad[i + 1] = y; quad[i + 2] = z;
                quad[i + 3] = -nx; quad[i + 4] = ny; quad[i + 5] = nz; quad[i + 6] = u; quad[i + 7] = v;
                if (count[0] == 4) {
                    count[0] = 0;
                    for (int k = 24; k >= 0; k -= 8)
                        out.vertex(quad[k], quad[k + 1], quad[k + 2], quad[k + 3], quad[k + 4], quad[k + 5],
                                quad[k + 6], quad[k + 7], rgb, textured);
                }
            };
            rightArm.emit(mirror, 40, 16, 0, th);
            rightLeg.emit(mirror, 0, 16, 0, th);
        }
        return true;
    }

    /** A box from (x, y, z) of size w×h×d in model pixels. */
    private record Box(float x, float y, float z, float w, float h, float d) {
        /**
         * Emits the six faces, grown by inflate on every side, textured from the box layout at
         * (u, v) of a 64-wide skin th pixels high: top and bottom in the first row, then right,
         * front, left and back.
         */
        void emit(Vertices out, float u, float v, float inflate, float th) {
            float x0 = x - inflate, x1 = x + w + inflate, y0 = y - inflate, y1 = y + h + inflate;
            float z0 = z - inflate, z1 = z + d + inflate;
            float side = v + d, low = v + d + h;
            // Front (-z), right side (-x), left side (+x), back (+z).
            face(out, th, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, u + d, side, u + d + w, low);
            face(out, th, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, u, side, u + d, low);
            face(out, th, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, u + d + w, side, u + 2 * d + w, low);
            face(out, th, 0, 0, 1, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1,
                    u + 2 * d + w, side, u + 2 * d + 2 * w, low);
            // Top (-y) with its front edge at the bottom of its patch, bottom (+y) with its front
            // edge at the top.
            face(out, th, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, u + d, v, u + d + w, side);
            face(out, th, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, u + d + w, v, u + d + 2 * w, side);
        }

        /** One quad: its normal, corners top-left, bottom-left, bottom-right, top-right and texel patch. */
        private static void face(Vertices out, float th, float nx, float ny, float nz,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz,
                                 float u0, float v0, float u1, float v1) {
            out.vertex(ax, ay, az, nx, ny, nz, u0 / 64F, v0 / th, 0xFFFFFF, true);
            out.vertex(bx, by, bz, nx, ny, nz, u0 / 64F, v1 / th, 0xFFFFFF, true);
            out.vertex(cx, cy, cz, nx, ny, nz, u1 / 64F, v1 / th, 0xFFFFFF, true);
            out.vertex(dx, dy, dz, nx, ny, nz, u1 / 64F, v0 / th, 0xFFFFFF, true);
        }
    }
}
