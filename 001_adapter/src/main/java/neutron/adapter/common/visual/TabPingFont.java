/*
 * Draws a player's ping in the tab list as a number, coloured by how high it is, through the
 * adapter's own renderer inside a GUI frame of the game's graphics object. It is built on the
 * session's open path, so the constructor binds nothing; the ping itself comes from TabHooks. A
 * draw that fails is logged once and switches the font off, and the game then draws its own icon.
 */
package neutron.adapter.common.visual;

import neutron.spi.Canvas;
import neutron.spi.Host;
import neutron.spi.RenderBackend;

/** The numeric ping of the tab list. */
final class TabPingFont {
    private static final String FONT = "medium";
    private static final float SIZE = 8;

    private final Host host;
    private final RenderBackend renderer;
    private final ParticleHooks.GuiFrames frames;
    /** GUI units a character takes, as last measured; 6 (the game's digits) until then. */
    private volatile float advance = 6;
    private volatile boolean failed;

    TabPingFont(Host host, RenderBackend renderer, ParticleHooks.GuiFrames frames) {
        this.host = host;
        this.renderer = renderer;
        this.frames = frames;
    }

    /** The GUI width the ping text of this latency takes. */
    int width(int latency) {
        return (int) Math.ceil(text(latency).length() * advance);
    }

    /**
     * Draws the latency right-aligned in the column of the given width at x, y (GUI units); false
     * when it could not, so the game draws its icon.
     */
    boolean draw(Object graphics, int width, int x, int y, int latency) {
        if (failed) return false;
        String text = text(latency);
        try {
            frames.draw(graphics, 1F, frame -> {
                Canvas canvas = renderer.begin(frame);
                try {
                    float measured = canvas.textWidth(FONT, SIZE, text);
                    advance = measured / text.length();
                    canvas.text(FONT, SIZE, text, x + width - measured - 1, y, color(latency), -1, 0xFF3F3F3F);
                } finally {
                    renderer.end(canvas);
                }
            });
            return true;
        } catch (RuntimeException failure) {
            failed = true;
            host.log("Tab ping font unavailable", failure);
            return false;
        }
    }

    /** A negative latency is not known yet. */
    static String text(int latency) {
        return latency < 0 ? "?" : Integer.toString(latency);
    }

    /** Green below 150 ms, yellow below 300, gold below 600, red from 600 on, grey when unknown. */
    static int color(int latency) {
        if (latency < 0) return 0xFFAAAAAA;
        if (latency < 150) return 0xFF55FF55;
        if (latency < 300) return 0xFFFFFF55;
        return latency < 600 ? 0xFFFFAA00 : 0xFFFF5555;
    }
}
