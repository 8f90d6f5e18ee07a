/*
 * Drives GUI drawing for this game release by lending a game-supplied graphics extractor to a
 * shared render backend for the length of one callback. withFrame records the extractor and a
 * frame snapshot. The backend later calls drawing with that same frame to get a submission that
 * draws through the extractor, and the frame ends any still-open canvas on exit. Textures,
 * deferred shapes and optional frame history share the fence and schedule bindings, are flushed
 * after each submission and are closed together.
 */
package neutron.adapter.mc262.render;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.draw.DeferredShapes;
import neutron.adapter.common.draw.ModernGameText;
import neutron.adapter.common.draw.ModernRenderBackend;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.motionblur.FrameHistory;
import neutron.adapter.common.motionblur.ModernFrameHistory;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.core.render.TextureStore;
import neutron.core.render.UiSubmission;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.RenderBackend;
import neutron.spi.SessionEvents;

public final class Mc262Render implements RenderBackend {
    private final GuiBindings api;
    private final Mc262Game game;
    private final GameTextures textures;
    private final DeferredShapes shapes;
    private final ModernRenderBackend backend;
    /**
     * Frame of the active callback; cleared as soon as drawing consumes it, so each frame yields
     * at most one submission.
     */
    private Borrowed pending;
    /**
     * Non-null only inside withFrame, which also makes it the nesting guard.
     */
    private Object extractor;
    /**
     * Canvas opened by begin and not yet ended, so the frame's finally block can end it.
     */
    private Canvas canvas;

    private record Borrowed(Mc262Game.Size size, double scale, float partialTicks,
                            boolean callerPose) implements Frame {
        @Override
        public int pixelWidth() {
            return size.width();
        }

        @Override
        public int pixelHeight() {
            return size.height();
        }

        @Override
        public int guiWidth() {
            return size.guiWidth();
        }

        @Override
        public int guiHeight() {
            return size.guiHeight();
        }
    }

    private PearlFrameHistory history;

    public Mc262Render(MemberBindings members, Mc262Game game, String release)
            throws ReflectiveOperationException {
        this.game = game;
        api = new GuiBindings(members, release);
        Object minecraft = game.minecraft();
        shapes = new DeferredShapes(minecraft.getClass().getClassLoader(),
                task -> api.call(GuiMember.FENCE, task),
                task -> api.call(GuiMember.SCHEDULE, minecraft, task),
                !"26.2".equals(release), false);
        textures = new GameTextures(api, minecraft);
        // The backend obtains its submission through drawing, which only succeeds while a frame
        // from withFrame is pending.
        backend = new ModernRenderBackend(game.assets(), textures, this::drawing,
                () -> ModernGameText.bind(members, minecraft, release));
    }

    /// Opens one dynamically scoped GuiGraphicsExtractor frame.
    public void withFrame(Object graphics, float partial, Consumer<Frame> draw) {
        withFrame(graphics, partial, draw, false);
    }

    /// Opens a frame whose extractor pose is caller-owned.
    public void withCallerPose(Object graphics, float partial, Consumer<Frame> draw) {
        withFrame(graphics, partial, draw, true);
    }

    private void withFrame(Object graphics, float partial, Consumer<Frame> draw, boolean callerPose) {
        // The extractor field, not pending, marks the open frame, because drawing clears pending
        // early.
        if (extractor != null) throw new IllegalStateException("Nested extractor callback");
        pending = new Borrowed(game.size(), game.guiScale(), partial, callerPose);
        extractor = Objects.requireNonNull(graphics);
        try {
            draw.accept(pending);
        } finally {
            pending = null;
            extractor = null;
            // Ends a canvas the callback left open, for example after it threw, so the next frame
            // does not start with one still open.
            if (canvas != null) end(canvas);
        }
    }

    /// Draws the HUD within an extractor frame.
    public void hud(SessionEvents events, Object graphics, float partial) {
        withFrame(graphics, partial, events::hud);
    }

    private UiSubmission drawing(Frame frame) {
        // Identity check: a Frame from an earlier or different callback is rejected even if its
        // values match.
        if (pending == null || frame != pending)
            throw new IllegalStateException("Inactive extractor frame");
        Borrowed borrowed = pending;
        // Clearing here makes a second drawing call in the same callback fail.
        pending = null;
        return api.extractor.draw(extractor, borrowed.scale(), shapes, borrowed.callerPose());
    }

    /// Binds frame history and keeps it for submission and close.
    public FrameHistory bindHistory(Host host, ModernFrameHistory.ClientDispatch dispatch,
                                    List<HookSpec> specs) {
        history = PearlFrameHistory.bind(host, game, api, dispatch, specs);
        return history;
    }

    /// Runs texture retirements and frame history work after a submission.
    public void afterSubmission() {
        // Drops any frame that was opened but never drawn, then flushes texture retirements and
        // history.
        pending = null;
        textures.afterSubmission();
        if (history != null) history.afterSubmission();
    }

    @Override
    public Canvas begin(Frame frame) {
        // Remembered so withFrame can end it if the caller does not.
        return canvas = backend.begin(frame);
    }

    @Override
    public void end(Canvas canvas) {
        backend.end(canvas);
        this.canvas = null;
    }

    public TextureStore textures() {
        return textures;
    }

    public void bindWearables(WearableRuntime runtime) {
        backend.bindWearables(runtime);
    }

    @Override
    public void invalidateResources() {
        backend.invalidateResources();
    }

    @Override
    public void textFamily(String family) {
        backend.textFamily(family);
    }

    @Override
    public void close() {
        // Closes the backend before the texture store it uploads into, then the shapes and
        // history.
        pending = null;
        backend.close();
        textures.close();
        shapes.close();
        if (history != null) history.close();
    }
}
