/*
 * One 3D skin layer of a 1.8.9 player: the voxel mesh of an outer layer part (hat, jacket, a
 * sleeve or a trouser leg), built from the skin's pixels. Each opaque pixel of the part's six faces
 * in the skin becomes a cube one pixel deep just inside the box the game draws the flat layer on
 * (the part's layer box); a face two cubes share is left out, and each face shows its own pixel.
 * The mesh is in block units around the part's pivot, so draw emits it with GL11 under the pose
 * the part gives (ModelRenderer.postRender), with the skin bound.
 */
package neutron.core.module.render;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.lwjgl.opengl.GL11;

/** The voxel mesh of one skin layer part. */
final class SkinLayerMesh {
    /**
     * Where each layer lies in a 64 by 64 skin, by part (hat, jacket, left sleeve, right sleeve,
     * left and right trouser leg): the top left of its faces (u, v) and its size in pixels (width,
     * height, depth); slim arms are one pixel narrower.
     */
    private static final int[][] LAYOUT = {{32, 0, 8, 8, 8}, {16, 32, 8, 12, 4}, {48, 48, 4, 12, 4},
        {40, 32, 4, 12, 4}, {0, 48, 4, 12, 4}, {0, 32, 4, 12, 4}};
    /** The six faces of a cube: the axis each faces along and to which side. */
    private static final int[][] SIDES = {{0, -1}, {0, 1}, {1, -1}, {1, 1}, {2, -1}, {2, 1}};
    /** Per face: its normal, then four corners of x, y, z, u, v. */
    private final float[] faces;

    private SkinLayerMesh(float[] faces) {
        this.faces = faces;
    }

    /**
     * The mesh of part from skin, in the layer box from (box[0], box[1], box[2]) to (box[3], box[4],
     * box[5]) in model pixels; null when the skin has no such layer (a 64 by 32 one) or the layer
     * has no opaque pixel.
     */
    static SkinLayerMesh build(BufferedImage skin, int part, boolean slim, float[] box) {
        int[] layout = LAYOUT[part];
        int u = layout[0];
        int v = layout[1];
        int w = slim && (part == 2 || part == 3) ? 3 : layout[2];
        int h = layout[3];
        int d = layout[4];
        float pixel = skin.getWidth() / 64f;
        if (pixel < 1 || (v + d + h) * pixel > skin.getHeight()) {
            return null;
        }
        // The pixel each cube shows where a face has no opaque pixel of its own (x + y * 64, plus one),
        // by cell; 0 for an empty cell. own holds, by cell and side, the face's own opaque pixel.
        int[][][] cells = new int[w][h][d];
        int[][][][] own = new int[w][h][d][SIDES.length];
        for (int c = 0; c < Math.max(w, d); c++) {
            for (int r = 0; r < h; r++) {
                if (c < w) {
                    fill(cells, own, 4, skin, pixel, u + d + c, v + d + r, c, r, 0);
                    fill(cells, own, 5, skin, pixel, u + 2 * d + w + c, v + d + r, w - 1 - c, r, d - 1);
                }
                if (c < d) {
                    fill(cells, own, 0, skin, pixel, u + c, v + d + r, 0, r, d - 1 - c);
                    fill(cells, own, 1, skin, pixel, u + d + w + c, v + d + r, w - 1, r, c);
                }
            }
            for (int r = 0; r < d && c < w; r++) {
                fill(cells, own, 2, skin, pixel, u + d + c, v + r, c, 0, d - 1 - r);
                fill(cells, own, 3, skin, pixel, u + d + w + c, v + r, c, h - 1, d - 1 - r);
            }
        }
        float[] size = {(box[3] - box[0]) / w, (box[4] - box[1]) / h, (box[5] - box[2]) / d};
        float[] faces = new float[64];
        int count = 0;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                for (int z = 0; z < d; z++) {
                    if (cells[x][y][z] == 0) {
                        continue;
                    }
                    int[] cell = {x, y, z};
                    for (int s = 0; s < SIDES.length; s++) {
                        int[] side = SIDES[s];
                        int[] next = cell.clone();
                        next[side[0]] += side[1];
                        if (next[0] >= 0 && next[0] < w && next[1] >= 0 && next[1] < h && next[2] >= 0
                                && next[2] < d && cells[next[0]][next[1]][next[2]] != 0) {
                            continue;
                        }
                        if (count + 23 > faces.length) {
                            faces = Arrays.copyOf(faces, faces.length * 2);
                        }
                        int texel = own[x][y][z][s] != 0 ? own[x][y][z][s] : cells[x][y][z];
                        count = face(faces, count, box, size, cell, side, texel - 1, skin);
                    }
                }
            }
        }
        return count == 0 ? null : new SkinLayerMesh(Arrays.copyOf(faces, count));
    }

    /**
     * The skin's pixel (x, y) in 64ths, when opaque, is the own pixel of the cell's face on side (an
     * index into SIDES), and the pixel the cell shows elsewhere when the cell is still empty.
     */
    private static void fill(int[][][] cells, int[][][][] own, int side, BufferedImage skin, float pixel, int x,
                             int y, int cx, int cy, int cz) {
        int argb = skin.getRGB((int) (x * pixel), (int) (y * pixel));
        if (argb >>> 24 >= 128) {
            own[cx][cy][cz][side] = x + y * 64 + 1;
            if (cells[cx][cy][cz] == 0) {
                cells[cx][cy][cz] = x + y * 64 + 1;
            }
        }
    }

    /** Adds the face of cell on side, counter-clockwise seen from outside; returns the new count. */
    private static int face(float[] faces, int count, float[] box, float[] size, int[] cell, int[] side, int texel,
                            BufferedImage skin) {
        int axis = side[0];
        int b = (axis + 1) % 3;
        int c = (axis + 2) % 3;
        faces[count++] = axis == 0 ? side[1] : 0;
        faces[count++] = axis == 1 ? side[1] : 0;
        faces[count++] = axis == 2 ? side[1] : 0;
        // The middle of the pixel, so that no neighbouring pixel bleeds in.
        float u = (texel % 64 + 0.5f) / 64;
        float v = (texel / 64 + 0.5f) / (64f * skin.getHeight() / skin.getWidth());
        int[][] corners = side[1] > 0 ? new int[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}}
                : new int[][] {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int[] corner : corners) {
            float[] at = new float[3];
            at[axis] = box[axis] + (cell[axis] + (side[1] > 0 ? 1 : 0)) * size[axis];
            at[b] = box[b] + (cell[b] + corner[0]) * size[b];
            at[c] = box[c] + (cell[c] + corner[1]) * size[c];
            for (float coordinate : at) {
                faces[count++] = coordinate / 16;
            }
            faces[count++] = u;
            faces[count++] = v;
        }
        return count;
    }

    /** Emits the mesh as quads in the current pose. */
    void draw() {
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < faces.length; i += 23) {
            GL11.glNormal3f(faces[i], faces[i + 1], faces[i + 2]);
            for (int k = i + 3; k < i + 23; k += 5) {
                GL11.glTexCoord2f(faces[k + 3], faces[k + 4]);
                GL11.glVertex3f(faces[k], faces[k + 1], faces[k + 2]);
            }
        }
        GL11.glEnd();
    }
}
