/*
 * The Canvas of the 1.8.9 menus: draws through a Renderer that has begun a frame in framebuffer
 * pixels. The scale given at construction is how many framebuffer pixels one unit covers once the
 * caller has pushed its GUI-unit transform; text is rendered at that pixel density so it stays
 * sharp. Transforms are OpenGL matrix pushes and pops.
 */
package neutron.core.ui.render;

import org.lwjgl.opengl.GL11;

import neutron.spi.Canvas;

/** Canvas over a Renderer, in GUI units scaled by sx, sy. */
public final class MenuCanvas implements Canvas {
    private final Renderer renderer;
    private final float pixelScale;

    public MenuCanvas(Renderer renderer, float sx, float sy) {
        this.renderer = renderer;
        this.pixelScale = Math.max(sx, sy);
    }

    @Override
    public void rect(float x, float y, float width, float height, int argb) {
        renderer.rect(x, y, width, height, argb);
    }

    @Override
    public void image(String path, float x, float y, float width, float height, int tint) {
        renderer.image(path, x, y, width, height, tint);
    }

    /** Text in the client's one font family; a positive maxWidth cuts it to fit with "...". */
    @Override
    public void text(String font, float size, String text, float x, float y, int argb, float maxWidth, int shadow) {
        String shown = text;
        if (maxWidth > 0 && renderer.textWidth(shown, size) > maxWidth) {
            while (!shown.isEmpty() && renderer.textWidth(shown + "...", size) > maxWidth) {
                shown = shown.substring(0, shown.length() - 1);
            }
            shown += "...";
        }
        renderer.text(shown, x, y, size, pixelScale, argb, shadow);
    }

    @Override
    public float textWidth(String font, float size, String text) {
        return renderer.textWidth(text, size);
    }

    @Override
    public float lineHeight(String font, float size) {
        return renderer.lineHeight(size);
    }

    @Override
    public void pushTransform(float x, float y, float scaleX, float scaleY, float degrees) {
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0);
        GL11.glScalef(scaleX, scaleY, 1);
        GL11.glRotatef(degrees, 0, 0, 1);
    }

    @Override
    public void popTransform() {
        GL11.glPopMatrix();
    }
}
