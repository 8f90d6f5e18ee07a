/*
 * Stand-in of LWJGL's GL11, in its place in the stand-in's jar: there is no window and no GL
 * context here (and no natives load on every machine), so each call is recorded instead of drawn.
 * It keeps the state the calls set (the two matrix stacks, the viewport, the colour, the bound
 * texture, the switched-on capabilities and the attribute stack) and, for each quad or line drawn
 * between glBegin and glEnd, where it lands in window pixels (origin top left). A textured quad
 * that covers one cell of a texture uploaded as a 16 by 16 grid is read as the glyph of that cell
 * (code point 32 + row * 16 + column, the layout of the glyph atlases the client uploads), and
 * neighbouring glyphs of one colour on one line make one text. The stand-in's own calls (marked
 * below) name the part of the frame being drawn, end a frame with its draws in short form (with
 * the images uploaded from an int buffer and the pixels read), and
 * find where a text was drawn, so a click can be aimed at it, and count the quads drawn so far.
 * glReadPixels reads back black: no pixels are made.
 */
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Stand-in: OpenGL 1.1 calls, recorded. */
public final class GL11 {
    public static final int GL_CURRENT_BIT = 0x1;
    public static final int GL_LINE_BIT = 0x4;
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_ENABLE_BIT = 0x2000;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_TEXTURE_BIT = 0x40000;
    public static final int GL_ALL_ATTRIB_BITS = 0xFFFFF;
    public static final int GL_LINES = 0x1;
    public static final int GL_QUADS = 0x7;
    public static final int GL_SRC_ALPHA = 0x302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_CULL_FACE = 0xB44;
    public static final int GL_LIGHTING = 0xB50;
    public static final int GL_FOG = 0xB60;
    public static final int GL_MODELVIEW_MATRIX = 0xBA6;
    public static final int GL_DEPTH_TEST = 0xB71;
    public static final int GL_ALPHA_TEST = 0xBC0;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_TEXTURE_2D = 0xDE1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_MODELVIEW = 0x1700;
    public static final int GL_PROJECTION = 0x1701;
    public static final int GL_RGBA = 0x1908;
    public static final int GL_TEXTURE_ENV_COLOR = 0x2201;
    public static final int GL_TEXTURE_ENV = 0x2300;
    public static final int GL_NEAREST = 0x2600;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;

    private static final Map<Integer, ArrayDeque<double[]>> STACKS = new HashMap<>();
    private static final ArrayDeque<Object[]> ATTRIBUTES = new ArrayDeque<>();
    private static final Map<Integer, int[]> TEXTURES = new HashMap<>();
    private static final List<double[]> VERTICES = new ArrayList<>();
    private static final Map<String, List<Object[]>> FRAME = new LinkedHashMap<>();
    private static Map<String, List<Object[]>> lastFrame = new LinkedHashMap<>();
    private static Set<Integer> enabled = new HashSet<>();
    private static float[] color = {1, 1, 1, 1};
    private static float[] textureEnvColor = new float[4];
    private static int[] viewport = {0, 0, 1, 1};
    private static int mode = GL_MODELVIEW;
    private static int primitive = -1;
    private static int boundTexture;
    private static int nextTexture = 1;
    private static int quads;
    private static double u;
    private static double v;
    private static String section = "frame";

    static {
        for (int m : new int[] {GL_MODELVIEW, GL_PROJECTION}) {
            ArrayDeque<double[]> stack = new ArrayDeque<>();
            stack.push(identity());
            STACKS.put(m, stack);
        }
    }

    private GL11() {
    }

    // ---- state -----------------------------------------------------------------------------

    public static void glEnable(int cap) {
        enabled.add(cap);
    }

    public static void glDisable(int cap) {
        enabled.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return enabled.contains(cap);
    }

    public static void glBlendFunc(int source, int destination) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
        color = new float[] {red, green, blue, alpha};
    }

    public static void glClearColor(float red, float green, float blue, float alpha) {
    }

    public static void glClear(int mask) {
    }

    public static void glViewport(int x, int y, int width, int height) {
        viewport = new int[] {x, y, width, height};
    }

    public static void glPushAttrib(int mask) {
        ATTRIBUTES.push(new Object[] {color, boundTexture, new HashSet<>(enabled)});
    }

    @SuppressWarnings("unchecked")
    public static void glPopAttrib() {
        Object[] saved = ATTRIBUTES.pop();
        color = (float[]) saved[0];
        boundTexture = (Integer) saved[1];
        enabled = (Set<Integer>) saved[2];
    }

    public static void glTexEnv(int target, int name, FloatBuffer values) {
        if (target == GL_TEXTURE_ENV && name == GL_TEXTURE_ENV_COLOR) {
            for (int i = 0; i < 4; i++) {
                textureEnvColor[i] = values.get(values.position() + i);
            }
        }
    }

    /**
     * Stand-in's own: where the modelview matrix puts things, in short form: the translation, the
     * length of its x axis (the scale) and the direction the x axis points to.
     */
    public static String pose() {
        double[] m = STACKS.get(GL_MODELVIEW).peek();
        double scale = Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
        return String.format(Locale.ROOT, "at (%.1f, %.1f, %.1f) scale %.2f facing (%.1f, %.1f, %.1f)", m[12], m[13],
                m[14], scale, m[0] / scale, m[1] / scale, m[2] / scale);
    }

    /** Stand-in's own: the vertical field of view of the projection, in degrees. */
    public static double projectionFov() {
        return Math.toDegrees(2 * Math.atan(1 / STACKS.get(GL_PROJECTION).peek()[5]));
    }

    /** Stand-in's own: the texture environment colour last set (the tint of hurt entities). */
    public static float[] textureEnvColor() {
        return textureEnvColor.clone();
    }

    // ---- textures --------------------------------------------------------------------------

    public static int glGenTextures() {
        return nextTexture++;
    }

    public static void glDeleteTextures(int texture) {
        TEXTURES.remove(texture);
    }

    public static void glBindTexture(int target, int texture) {
        boundTexture = texture;
    }

    public static void glTexParameteri(int target, int name, int value) {
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                    int format, int type, ByteBuffer pixels) {
        TEXTURES.put(boundTexture, new int[] {width, height});
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                    int format, int type, java.nio.IntBuffer pixels) {
        TEXTURES.put(boundTexture, new int[] {width, height});
        FRAME.computeIfAbsent(section, key -> new ArrayList<>()).add(new Object[] {"upload", width, height});
    }

    public static int glGetInteger(int name) {
        return name == GL_TEXTURE_BINDING_2D ? boundTexture : 0;
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type, ByteBuffer pixels) {
        FRAME.computeIfAbsent(section, key -> new ArrayList<>()).add(new Object[] {"read", width, height});
        for (int i = pixels.position(); i < pixels.limit(); i++) {
            pixels.put(i, (byte) 0);
        }
    }

    // ---- matrices --------------------------------------------------------------------------

    public static void glMatrixMode(int matrixMode) {
        mode = matrixMode;
    }

    public static void glPushMatrix() {
        STACKS.get(mode).push(STACKS.get(mode).peek().clone());
    }

    public static void glPopMatrix() {
        STACKS.get(mode).pop();
    }

    public static void glLoadIdentity() {
        STACKS.get(mode).pop();
        STACKS.get(mode).push(identity());
    }

    public static void glGetFloat(int name, FloatBuffer values) {
        double[] m = STACKS.get(name == GL_MODELVIEW_MATRIX ? GL_MODELVIEW : GL_PROJECTION).peek();
        for (int i = 0; i < 16; i++) {
            values.put(values.position() + i, (float) m[i]);
        }
    }

    public static void glLoadMatrix(FloatBuffer matrix) {
        glLoadIdentity();
        glMultMatrix(matrix);
    }

    public static void glMultMatrix(FloatBuffer matrix) {
        double[] m = new double[16];
        for (int i = 0; i < 16; i++) {
            m[i] = matrix.get(matrix.position() + i);
        }
        multiply(m);
    }

    public static void glTranslatef(float x, float y, float z) {
        double[] m = identity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
        multiply(m);
    }

    public static void glScalef(float x, float y, float z) {
        double[] m = identity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
        multiply(m);
    }

    public static void glRotatef(float angle, float x, float y, float z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            return;
        }
        double a = Math.toRadians(angle);
        double c = Math.cos(a);
        double s = Math.sin(a);
        double nx = x / length;
        double ny = y / length;
        double nz = z / length;
        multiply(new double[] {
            nx * nx * (1 - c) + c, ny * nx * (1 - c) + nz * s, nz * nx * (1 - c) - ny * s, 0,
            nx * ny * (1 - c) - nz * s, ny * ny * (1 - c) + c, nz * ny * (1 - c) + nx * s, 0,
            nx * nz * (1 - c) + ny * s, ny * nz * (1 - c) - nx * s, nz * nz * (1 - c) + c, 0,
            0, 0, 0, 1});
    }

    public static void glOrtho(double left, double right, double bottom, double top, double near, double far) {
        double[] m = identity();
        m[0] = 2 / (right - left);
        m[5] = 2 / (top - bottom);
        m[10] = -2 / (far - near);
        m[12] = -(right + left) / (right - left);
        m[13] = -(top + bottom) / (top - bottom);
        m[14] = -(far + near) / (far - near);
        multiply(m);
    }

    public static void glFrustum(double left, double right, double bottom, double top, double near, double far) {
        double[] m = new double[16];
        m[0] = 2 * near / (right - left);
        m[5] = 2 * near / (top - bottom);
        m[8] = (right + left) / (right - left);
        m[9] = (top + bottom) / (top - bottom);
        m[10] = -(far + near) / (far - near);
        m[11] = -1;
        m[14] = -2 * far * near / (far - near);
        multiply(m);
    }

    private static double[] identity() {
        double[] m = new double[16];
        m[0] = m[5] = m[10] = m[15] = 1;
        return m;
    }

    private static double[] product(double[] a, double[] b) {
        double[] r = new double[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[column * 4 + k];
                }
                r[column * 4 + row] = sum;
            }
        }
        return r;
    }

    private static void multiply(double[] m) {
        ArrayDeque<double[]> stack = STACKS.get(mode);
        stack.push(product(stack.pop(), m));
    }

    // ---- vertices --------------------------------------------------------------------------

    public static void glBegin(int mode) {
        primitive = mode;
        VERTICES.clear();
    }

    public static void glTexCoord2f(float s, float t) {
        u = s;
        v = t;
    }

    public static void glNormal3f(float x, float y, float z) {
    }

    public static void glVertex2f(float x, float y) {
        vertex(x, y, 0);
    }

    public static void glVertex3f(float x, float y, float z) {
        vertex(x, y, z);
    }

    public static void glVertex3d(double x, double y, double z) {
        vertex(x, y, z);
    }

    private static void vertex(double x, double y, double z) {
        double[] m = product(STACKS.get(GL_PROJECTION).peek(), STACKS.get(GL_MODELVIEW).peek());
        double[] clip = new double[4];
        for (int row = 0; row < 4; row++) {
            clip[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row];
        }
        double w = clip[3] == 0 ? 1 : clip[3];
        double windowX = viewport[0] + (clip[0] / w + 1) * viewport[2] / 2;
        double windowY = viewport[1] + viewport[3] - (clip[1] / w + 1) * viewport[3] / 2;
        VERTICES.add(new double[] {windowX, windowY, u, v});
    }

    public static void glEnd() {
        List<Object[]> draws = FRAME.computeIfAbsent(section, key -> new ArrayList<>());
        if (primitive == GL_LINES) {
            draws.add(new Object[] {"lines", VERTICES.size() / 2});
        }
        for (int i = 0; primitive == GL_QUADS && i + 3 < VERTICES.size(); i += 4) {
            quads++;
            double left = Double.MAX_VALUE;
            double top = Double.MAX_VALUE;
            double right = -Double.MAX_VALUE;
            double bottom = -Double.MAX_VALUE;
            double minU = Double.MAX_VALUE;
            double maxU = -Double.MAX_VALUE;
            double minV = Double.MAX_VALUE;
            for (double[] corner : VERTICES.subList(i, i + 4)) {
                left = Math.min(left, corner[0]);
                top = Math.min(top, corner[1]);
                right = Math.max(right, corner[0]);
                bottom = Math.max(bottom, corner[1]);
                minU = Math.min(minU, corner[2]);
                maxU = Math.max(maxU, corner[2]);
                minV = Math.min(minV, corner[3]);
            }
            int[] texture = enabled.contains(GL_TEXTURE_2D) ? TEXTURES.get(boundTexture) : null;
            int argb = Math.round(color[3] * 255) << 24 | Math.round(color[0] * 255) << 16
                    | Math.round(color[1] * 255) << 8 | Math.round(color[2] * 255);
            if (texture != null && texture[0] == texture[1] && Math.abs(maxU - minU - 1 / 16.0) < 1e-4) {
                char glyph = (char) (32 + Math.round(minV * 16) * 16 + Math.round(minU * 16));
                glyph(draws, glyph, left, top, right, argb);
            } else {
                draws.add(new Object[] {texture != null ? "image" : "rect", left, top, right - left, bottom - top, argb});
            }
        }
        primitive = -1;
    }

    /** Adds a glyph to the text it continues (same colour and line, further right), or starts a text. */
    private static void glyph(List<Object[]> draws, char glyph, double left, double top, double right, int argb) {
        Object[] last = draws.isEmpty() ? null : draws.get(draws.size() - 1);
        if (last != null && last[0].equals("text") && (Integer) last[5] == argb
                && Math.abs((Double) last[2] - top) < 0.5 && left > (Double) last[6]
                && left <= (Double) last[3] + 0.5) {
            last[4] = last[4] + String.valueOf(glyph);
            last[3] = Math.max((Double) last[3], right);
            last[6] = left;
        } else {
            draws.add(new Object[] {"text", left, top, right, String.valueOf(glyph), argb, left});
        }
    }

    // ---- the stand-in's own calls ----------------------------------------------------------

    /** Stand-in's own: how many quads were drawn so far. */
    public static int quads() {
        return quads;
    }

    /** Stand-in's own: the draws from here on belong to the part of the frame named name. */
    public static void section(String name) {
        section = name;
    }

    /**
     * Stand-in's own: ends a frame. Returns, for each part of the frame that drew, its draws in
     * short form: how many rectangles, images and lines, then each text with its top left (a text
     * drawn again over its own shadow is given once).
     */
    public static Map<String, String> endFrame() {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<Object[]>> part : FRAME.entrySet()) {
            int rects = 0;
            int images = 0;
            int lines = 0;
            String read = "";
            String uploads = "";
            StringBuilder texts = new StringBuilder();
            String previous = null;
            for (Object[] draw : part.getValue()) {
                switch ((String) draw[0]) {
                    case "rect" -> rects++;
                    case "image" -> images++;
                    case "lines" -> lines += (Integer) draw[1];
                    case "read" -> read = "; " + draw[1] + "x" + draw[2] + " pixels read";
                    case "upload" -> uploads = "; " + draw[1] + "x" + draw[2] + " image uploaded";
                    default -> {
                        if (!draw[4].equals(previous)) {
                            texts.append(String.format(Locale.ROOT, " \"%s\"@%d,%d", draw[4],
                                    Math.round((Double) draw[1]), Math.round((Double) draw[2])));
                        }
                        previous = (String) draw[4];
                        continue;
                    }
                }
                previous = null;
            }
            result.put(part.getKey(), rects + " rects, " + images + " images, " + lines + " lines" + read + uploads + ";" + texts);
        }
        lastFrame = new LinkedHashMap<>(FRAME);
        FRAME.clear();
        section = "frame";
        return result;
    }

    /**
     * Stand-in's own: the centre, in window pixels, of the first text of the last frame that is
     * label (or else contains it), or null when none was drawn.
     */
    public static int[] find(String label) {
        for (boolean exact : new boolean[] {true, false}) {
            for (List<Object[]> part : lastFrame.values()) {
                for (Object[] draw : part) {
                    String text = draw[0].equals("text") ? (String) draw[4] : "";
                    if (exact ? text.equals(label) : text.contains(label)) {
                        return new int[] {(int) Math.round(((Double) draw[1] + (Double) draw[3]) / 2),
                            (int) Math.round((Double) draw[2] + 4)};
                    }
                }
            }
        }
        return null;
    }
}
