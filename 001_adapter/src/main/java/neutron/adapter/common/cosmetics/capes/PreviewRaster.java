/*
 * A small software renderer for wardrobe previews. The scene is in model pixels as the player model
 * has them: y down, the face towards -z, the neck at the origin. It is seen from the front (from -z),
 * turned by yaw degrees about the vertical axis, with an orthographic projection in which the square
 * raster spans 56 model pixels centred on the origin, so a 32-pixel tall player fills the middle.
 * quads draws four vertices at a time as one quad, textured from an image or in its vertex colour;
 * box draws a solid coloured cuboid. Faces turned away from the viewer are skipped, a depth buffer
 * keeps the nearest surface, texels below a tenth of full alpha are cut out and partly transparent
 * ones blend over what is already drawn, and each face is shaded by how it faces a light from the
 * upper front. finish hands out the image.
 */
package neutron.adapter.common.cosmetics.capes;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import neutron.spi.port.CosmeticGeometry;

/** Rasterises preview models into a square ARGB image. */
final class PreviewRaster {
    /** Model pixels across the raster. */
    private static final float SPAN = 56F;
    /** Light direction (unit length) from the upper front left, in view space. */
    private static final float LX = -0.3F, LY = -0.6F, LZ = -0.742F;
    private final int size;
    private final float cos, sin, scale;
    private final int[] pixels;
    private final float[] depth;

    PreviewRaster(int size, float yaw) {
        this.size = size;
        double turn = Math.toRadians(yaw);
        cos = (float) Math.cos(turn);
        sin = (float) Math.sin(turn);
        scale = size / SPAN;
        pixels = new int[size * size];
        depth = new float[size * size];
        Arrays.fill(depth, Float.POSITIVE_INFINITY);
    }

    /**
     * A sink drawing every four vertices as a quad, moved by (x, y, z). reverse turns the geometry
     * half round about its own vertical axis first, so its back faces the viewer. Textured vertices
     * sample texture at their u and v (fractions of the image) tinted by their colour; the others,
     * or all of them without a texture, take their colour alone.
     */
    CosmeticGeometry.VertexSink quads(float x, float y, float z, boolean reverse, BufferedImage texture) {
        float[] quad = new float[4 * 8];
        int[] count = { 0 };
        float turn = reverse ? -1F : 1F;
        // The colour and texturing of a quad are its last vertex's.
        return (vx, vy, vz, nx, ny, nz, u, v, rgb, textured) -> {
            int i = count[0]++ * 8;
            quad[i] = vx * turn + x; quad[i + 1] = vy + y; quad[i + 2] = vz * turn + z;
            quad[i + 3] = nx * turn; quad[i + 4] = ny; quad[i + 5] = nz * turn;
            quad[i + 6] = u; quad[i + 7] = v;
            if (count[0] == 4) {
                count[0] = 0;
                face(quad, textured ? texture : null, rgb & 0xFFFFFF);
            }
        };
    }

    /** A cuboid from (x, y, z) of size w×h×d in one colour. */
    void box(float x, float y, float z, float w, float h, float d, int rgb) {
        float x1 = x + w, y1 = y + h, z1 = z + d;
        // Each face listed by its corners in order round the face, then its outward normal.
        float[][] faces = {
                { x, y, z, x, y1, z, x1, y1, z, x1, y, z, 0, 0, -1 },
                { x1, y, z1, x1, y1, z1, x, y1, z1, x, y, z1, 0, 0, 1 },
                { x, y, z1, x, y1, z1, x, y1, z, x, y, z, -1, 0, 0 },
                { x1, y, z, x1, y1, z, x1, y1, z1, x1, y, z1, 1, 0, 0 },
                { x, y, z1, x, y, z, x1, y, z, x1, y, z1, 0, -1, 0 },
                { x, y1, z, x, y1, z1, x1, y1, z1, x1, y1, z, 0, 1, 0 } };
        float[] quad = new float[4 * 8];
        for (float[] f : faces) {
            for (int k = 0; k < 4; k++) {
                int i = k * 8;
                quad[i] = f[k * 3]; quad[i + 1] = f[k * 3 + 1]; quad[i + 2] = f[k * 3 + 2];
                quad[i + 3] = f[12]; quad[i + 4] = f[13]; quad[i + 5] = f[14];
            }
            face(quad, null, rgb & 0xFFFFFF);
        }
    }

    /** The image drawn so far; pixels nothing covered stay fully transparent. */
    BufferedImage finish() {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        return image;
    }

    /** Turns, culls, shades and fills one quad as two triangles. */
    private void face(float[] quad, BufferedImage texture, int rgb) {
        float nx = quad[3] * cos - quad[5] * sin, ny = quad[4], nz = quad[3] * sin + quad[5] * cos;
        boolean lit = nx != 0 || ny != 0 || nz != 0;
        // A face whose normal points away from the viewer (towards +z) is not seen.
        if (lit && nz > 0) return;
        float shade = lit ? 0.55F + 0.45F * Math.max(0F, (nx * LX + ny * LY + nz * LZ) / (float) Math.sqrt(nx * nx + ny * ny + nz * nz)) : 1F;
        float[] screen = new float[4 * 3];
        for (int k = 0; k < 4; k++) {
            int i = k * 8;
            float x = quad[i] * cos - quad[i + 2] * sin, z = quad[i] * sin + quad[i + 2] * cos;
            screen[k * 3] = x * scale + size / 2F;
            screen[k * 3 + 1] = quad[i + 1] * scale + size / 2F;
            screen[k * 3 + 2] = z;
        }
        triangle(screen, quad, 0, 1, 2, texture, rgb, shade);
        triangle(screen, quad, 0, 2, 3, texture, rgb, shade);
    }

    private void triangle(float[] s, float[] q, int a, int b, int c, BufferedImage texture, int rgb, float shade) {
        float ax = s[a * 3], ay = s[a * 3 + 1], bx = s[b * 3], by = s[b * 3 + 1], cx = s[c * 3], cy = s[c * 3 + 1];
        float area = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
        if (area == 0) return;
        int minX = Math.max(0, (int) Math.floor(Math.min(ax, Math.min(bx, cx))));
        int maxX = Math.min(size - 1, (int) Math.ceil(Math.max(ax, Math.max(bx, cx))));
        int minY = Math.max(0, (int) Math.floor(Math.min(ay, Math.min(by, cy))));
        int maxY = Math.min(size - 1, (int) Math.ceil(Math.max(ay, Math.max(by, cy))));
        for (int py = minY; py <= maxY; py++) {
            for (int px = minX; px <= maxX; px++) {
                // Barycentric weights at the pixel centre; either winding is accepted.
                float x = px + 0.5F, y = py + 0.5F;
                float wa = ((bx - x) * (cy - y) - (by - y) * (cx - x)) / area;
                float wb = ((cx - x) * (ay - y) - (cy - y) * (ax - x)) / area;
                float wc = 1F - wa - wb;
                if (wa < 0 || wb < 0 || wc < 0) continue;
                float z = wa * s[a * 3 + 2] + wb * s[b * 3 + 2] + wc * s[c * 3 + 2];
                int at = py * size + px;
                if (z >= depth[at]) continue;
                int colour = rgb, alpha = 255;
                if (texture != null) {
                    float u = wa * q[a * 8 + 6] + wb * q[b * 8 + 6] + wc * q[c * 8 + 6];
                    float v = wa * q[a * 8 + 7] + wb * q[b * 8 + 7] + wc * q[c * 8 + 7];
                    int tx = Math.min(texture.getWidth() - 1, Math.max(0, (int) (u * texture.getWidth())));
                    int ty = Math.min(texture.getHeight() - 1, Math.max(0, (int) (v * texture.getHeight())));
                    int texel = texture.getRGB(tx, ty);
                    alpha = texel >>> 24;
                    if (alpha < 26) continue;
                    colour = multiply(texel, rgb);
                }
                colour = multiply(colour, shade);
                if (alpha >= 250) {
                    pixels[at] = 0xFF000000 | colour;
                    depth[at] = z;
                } else {
                    pixels[at] = blend(pixels[at], colour, alpha);
                }
            }
        }
    }

    /** The two colours multiplied channel by channel. */
    private static int multiply(int a, int b) {
        int r = ((a >> 16 & 255) * (b >> 16 & 255)) / 255, g = ((a >> 8 & 255) * (b >> 8 & 255)) / 255, bl = ((a & 255) * (b & 255)) / 255;
        return r << 16 | g << 8 | bl;
    }

    private static int multiply(int rgb, float shade) {
        return Math.round((rgb >> 16 & 255) * shade) << 16 | Math.round((rgb >> 8 & 255) * shade) << 8 | Math.round((rgb & 255) * shade);
    }

    /** colour at alpha over the ARGB pixel below it. */
    private static int blend(int below, int colour, int alpha) {
        int under = below >>> 24;
        int out = alpha + under * (255 - alpha) / 255;
        if (out == 0) return 0;
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int top = colour >> shift & 255, bottom = below >> shift & 255;
            rgb |= ((top * alpha + bottom * under * (255 - alpha) / 255) / out) << shift;
        }
        return out << 24 | rgb;
    }
}
