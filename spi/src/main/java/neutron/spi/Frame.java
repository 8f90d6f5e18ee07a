/*
 * One frame being drawn: its size in framebuffer pixels and in GUI units, and the partial tick it
 * is drawn at. A RenderBackend opens a Canvas on it.
 */
package neutron.spi;

/** The frame being drawn. */
public interface Frame {

    /** Framebuffer width in pixels. */
    int pixelWidth();

    /** Framebuffer height in pixels. */
    int pixelHeight();

    /** Width in GUI units. */
    int guiWidth();

    /** Height in GUI units. */
    int guiHeight();

    /** Fraction of the tick elapsed at this frame. */
    float partialTicks();
}
