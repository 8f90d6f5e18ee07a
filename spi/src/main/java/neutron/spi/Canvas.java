/*
 * Drawing onto a frame, in pixels, under a stack of transforms: filled rectangles, images from the
 * resource packs and text in a named font family ("medium", ...) at a pixel size. Colours are ARGB.
 */
package neutron.spi;

/** Draws onto one frame between RenderBackend.begin and end. */
public interface Canvas {

    /** Fills a rectangle. */
    void rect(float x, float y, float width, float height, int argb);

    /** Draws the image at the resource path, tinted. */
    void image(String path, float x, float y, float width, float height, int tint);

    /**
     * Draws text with its top-left at x, y; maxWidth -1 draws it whole, and a shadow colour of 0
     * draws no shadow.
     */
    void text(String font, float size, String text, float x, float y, int argb, float maxWidth,
              int shadow);

    /** The width of text in that font and size. */
    float textWidth(String font, float size, String text);

    /** The line height of that font and size. */
    float lineHeight(String font, float size);

    /** Pushes a transform: translate to x, y, scale, then rotate by degrees. */
    void pushTransform(float x, float y, float scaleX, float scaleY, float degrees);

    /** Pops the last pushed transform. */
    void popTransform();
}
