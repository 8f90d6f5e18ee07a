/*
 * The canvas the modern renderers hand out: a spi Canvas that can also draw a region of a host
 * texture (an atlas sprite, a skin) and let host code paint with the GUI graphics object itself
 * (item icons), both under the canvas's current transform and clip; it also keeps a stack of clip
 * rectangles and draws analytic rounded shapes and shadows.
 */
package neutron.core.render;

import java.util.function.Consumer;

import neutron.spi.Canvas;

/** Canvas with access to host textures and the host GUI graphics object. */
public interface UiCanvas extends Canvas {
    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a host texture measured as
     * textureWidth×textureHeight over the rectangle (x, y, width, height).
     */
    void gameTexture(Object texture, int textureWidth, int textureHeight, int u, int v,
                     int regionWidth, int regionHeight, float x, float y, float width, float height);

    /**
     * Runs draw with the host graphics object, its origin at (x, y) of the canvas and scaled to
     * GUI units.
     */
    void nativeGui(float x, float y, Consumer<Object> draw);

    /**
     * Clips everything drawn until the matching popClip to the rectangle (x, y, width, height)
     * under the current transform, within the clip already in force.
     */
    void pushClip(float x, float y, float width, float height);

    /** Pops the last pushed clip. */
    void popClip();

    /** Draws a rounded fill, ring or hue shape, in local canvas pixels. */
    void fill(UiFill fill);

    /** Draws a blurred drop shadow, in local canvas pixels. */
    void shadow(UiShadow shadow);
}
