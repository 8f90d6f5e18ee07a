/*
 * Opens a Canvas on a frame the adapter hands out (HUD, owned screens) and ends it, selects the
 * text font family, drops cached resources after a pack change, and releases everything on close.
 */
package neutron.spi;

/** Draws onto game frames. */
public interface RenderBackend {

    /** Opens the canvas for the frame; one at a time. */
    Canvas begin(Frame frame);

    /** Ends the canvas begin returned and submits what was drawn. */
    void end(Canvas canvas);

    /** Selects the font family text is drawn in. */
    void textFamily(String family);

    /** Drops cached textures and fonts, so they are loaded again from the current packs. */
    void invalidateResources();

    /** Releases the textures and buffers the backend holds. */
    void close();
}
