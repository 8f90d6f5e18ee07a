/*
 * Immediate-mode drawing for the 1.8.9 client (OpenGL 1.x through LWJGL 2): filled rectangles,
 * text in the client's own font and images from the game's resource packs. Text uses glyph atlases
 * that java.awt renders once per pixel size and that are uploaded as textures on first use. Every
 * draw saves and restores the GL state it touches, so it can run inside the game's own rendering
 * in the game's current coordinates; begin and end wrap a whole frame of drawing in framebuffer
 * pixels (origin top left). Must be used on the client (render) thread.
 */
package neutron.core.ui.render;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import neutron.core.game.GameAccessImpl;
import neutron.core.mapping.Mappings;

/** Rectangles, text and images in OpenGL 1.x. */
public final class Renderer {
    private static final int FIRST = 32;
    private static final int LAST = 255;
    private static final int ATTRIBUTES = GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT
            | GL11.GL_CURRENT_BIT | GL11.GL_TEXTURE_BIT;
    private final GameAccessImpl game;
    private final Map<Integer, Atlas> atlases = new HashMap<>();

    public Renderer(GameAccessImpl game) {
        this.game = game;
    }

    /** Starts a frame of drawing in framebuffer pixels: width by height, origin top left. */
    public void begin(int framebufferWidth, int framebufferHeight) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glViewport(0, 0, framebufferWidth, framebufferHeight);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glOrtho(0, framebufferWidth, framebufferHeight, 0, -1000, 1000);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPushMatrix();
        GL11.glLoadIdentity();
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
    }

    /** Ends the frame begin started, restoring the game's matrices and state. */
    public void end() {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glPopMatrix();
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    /** Fills a rectangle with an ARGB colour. */
    public void rect(float x, float y, float width, float height, int argb) {
        GL11.glPushAttrib(ATTRIBUTES);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        blend();
        color(argb);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x, y + height);
        GL11.glVertex2f(x + width, y + height);
        GL11.glVertex2f(x + width, y);
        GL11.glEnd();
        GL11.glPopAttrib();
    }

    /**
     * Draws text with its top left at x, y at a height of size units; pixelScale is how many
     * framebuffer pixels one unit covers, so the glyphs are rendered sharp. Formatting codes
     * (section sign and one character) are left out. A shadow colour other than 0 draws a shadow
     * one unit down and right first.
     */
    public void text(String text, float x, float y, float size, float pixelScale, int argb, int shadow) {
        String plain = plain(text);
        Atlas atlas = atlas(size * pixelScale);
        float scale = size / atlas.size;
        GL11.glPushAttrib(ATTRIBUTES);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, atlas.texture());
        blend();
        if (shadow != 0) {
            glyphs(atlas, plain, x + size / 9, y + size / 9, scale, shadow);
        }
        glyphs(atlas, plain, x, y, scale, argb);
        GL11.glPopAttrib();
    }

    /** The width of text at size units. */
    public float textWidth(String text, float size) {
        Atlas atlas = atlas(size);
        float width = 0;
        for (char c : plain(text).toCharArray()) {
            width += atlas.advance[index(c)];
        }
        return width * size / atlas.size;
    }

    /** The line height at size units. */
    public float lineHeight(float size) {
        return size * 1.25f;
    }

    /** Draws the resource-pack image at path ("namespace:path"), tinted with an ARGB colour. */
    public void image(String path, float x, float y, float width, float height, int tint) {
        Mappings names = game.mappings();
        String textures = "net/minecraft/client/renderer/texture/TextureManager";
        String location = "net/minecraft/util/ResourceLocation";
        try {
            Object manager = Mappings.call(names.method(game.minecraft().getClass(), "net/minecraft/client/Minecraft",
                    "getTextureManager", "()L" + textures + ";"), game.minecraft());
            Object resource = names.type(location, game.loader()).getConstructor(String.class).newInstance(path);
            GL11.glPushAttrib(ATTRIBUTES);
            Mappings.call(names.method(manager.getClass(), textures, "bindTexture", "(L" + location + ";)V"),
                    manager, resource);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            blend();
            quad(x, y, width, height, 0, 0, 1, 1, tint);
            GL11.glPopAttrib();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not draw " + path, failure);
        }
    }

    /** Frees the glyph textures; they are made again when next needed. */
    public void dispose() {
        for (Atlas atlas : atlases.values()) {
            if (atlas.texture != 0) {
                GL11.glDeleteTextures(atlas.texture);
            }
        }
        atlases.clear();
    }

    private static void blend() {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void color(int argb) {
        GL11.glColor4f((argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f,
                (argb >>> 24) / 255f);
    }

    private static void quad(float x, float y, float w, float h, float u0, float v0, float u1, float v1, int argb) {
        color(argb);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u0, v0);
        GL11.glVertex2f(x, y);
        GL11.glTexCoord2f(u0, v1);
        GL11.glVertex2f(x, y + h);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex2f(x + w, y + h);
        GL11.glTexCoord2f(u1, v0);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();
    }

    private static void glyphs(Atlas atlas, String text, float x, float y, float scale, int argb) {
        float pen = x;
        for (char c : text.toCharArray()) {
            int i = index(c);
            int column = i % 16;
            int row = i / 16;
            float u = column / 16f;
            float v = row / 16f;
            quad(pen, y, atlas.cell * scale, atlas.cell * scale, u, v, u + 1 / 16f, v + 1 / 16f, argb);
            pen += atlas.advance[i] * scale;
        }
    }

    private static int index(char c) {
        return c >= FIRST && c <= LAST ? c - FIRST : '?' - FIRST;
    }

    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    private Atlas atlas(float pixelSize) {
        int size = Math.max(6, Math.min(96, Math.round(pixelSize)));
        return atlases.computeIfAbsent(size, Atlas::new);
    }

    /** Glyphs 32..255 at one pixel size, on a 16 by 16 grid of square cells. */
    private static final class Atlas {
        final int size;
        final int cell;
        final float[] advance = new float[LAST - FIRST + 1];
        final BufferedImage image;
        int texture;

        Atlas(int size) {
            this.size = size;
            cell = size * 3 / 2;
            image = new BufferedImage(cell * 16, cell * 16, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
            g.setColor(java.awt.Color.WHITE);
            FontMetrics metrics = g.getFontMetrics();
            for (int c = FIRST; c <= LAST; c++) {
                int i = c - FIRST;
                g.drawString(String.valueOf((char) c), (i % 16) * cell, (i / 16) * cell + metrics.getAscent());
                advance[i] = metrics.charWidth((char) c);
            }
            g.dispose();
        }

        /** The texture, uploaded on first use. */
        int texture() {
            if (texture == 0) {
                int width = image.getWidth();
                int height = image.getHeight();
                int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
                ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
                for (int p : argb) {
                    pixels.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
                }
                pixels.flip();
                texture = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA,
                        GL11.GL_UNSIGNED_BYTE, pixels);
            }
            return texture;
        }
    }
}
