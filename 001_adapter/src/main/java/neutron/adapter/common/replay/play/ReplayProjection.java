/*
 * Renders the replay at an export size: open sets the window's framebuffer size to width by height
 * and lets the client resize its display, so the main render target, the projection and the GUI
 * all follow that size until close puts the window's own size back and resizes again. open fails
 * (after undoing itself) when the render target did not take the size. lastRenderNanos is the start
 * of the client's latest frame, from its frame timer's millisecond clock (the game's clock is
 * System.nanoTime), and terrainReady asks the level renderer whether every section in view is
 * built. Protocol 763 names the frame timer and the section check differently.
 */
package neutron.adapter.common.replay.play;

import java.lang.reflect.Field;

/** The replay rendered at a fixed size for frame export. */
final class ReplayProjection {
    private static final String MC = "net/minecraft/client/Minecraft";
    private static final String WINDOW = "com/mojang/blaze3d/platform/Window";

    private final ReplayBindings bindings;
    private final int protocol;
    private final Object mc, window;
    private final Field width, height;
    private final int ownWidth, ownHeight;

    private ReplayProjection(ReplayBindings bindings, int protocol, Object mc) throws Exception {
        this.bindings = bindings;
        this.protocol = protocol;
        this.mc = mc;
        window = bindings.call(MC + "#getWindow()L" + WINDOW + ";", mc);
        width = bindings.memberField(WINDOW + "#framebufferWidth");
        height = bindings.memberField(WINDOW + "#framebufferHeight");
        ownWidth = width.getInt(window);
        ownHeight = height.getInt(window);
    }

    static ReplayProjection open(ReplayBindings bindings, int protocol, Object mc, Object target,
            int width, int height) throws Exception {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid projection size");
        ReplayProjection projection = new ReplayProjection(bindings, protocol, mc);
        try {
            projection.resize(width, height);
            String type = "com/mojang/blaze3d/pipeline/RenderTarget";
            if ((int) bindings.field(type + "#width", target) != width
                    || (int) bindings.field(type + "#height", target) != height) {
                throw new IllegalStateException("Render target kept its size");
            }
        } catch (Exception | Error failure) {
            try {
                projection.close();
            } catch (RuntimeException cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
        return projection;
    }

    long lastRenderNanos() throws Exception {
        Object timer = protocol == 763
                ? bindings.field(MC + "#timer", mc)
                : bindings.field(MC + "#deltaTracker", mc);
        String owner = protocol == 763 ? "net/minecraft/client/Timer" : "net/minecraft/client/DeltaTracker$Timer";
        return (Long) bindings.field(owner + "#lastMs", timer) * 1_000_000L;
    }

    boolean terrainReady() throws Exception {
        return (Boolean) bindings.call("net/minecraft/client/renderer/LevelRenderer#"
                        + (protocol == 763 ? "hasRenderedAllChunks" : "hasRenderedAllSections") + "()Z",
                bindings.field(MC + "#levelRenderer", mc));
    }

    /** Gives the window its own size back. */
    void close() {
        try {
            resize(ownWidth, ownHeight);
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot restore the window size", failure);
        }
    }

    private void resize(int w, int h) throws Exception {
        width.setInt(window, w);
        height.setInt(window, h);
        bindings.call(MC + "#resizeDisplay()V", mc);
    }
}
