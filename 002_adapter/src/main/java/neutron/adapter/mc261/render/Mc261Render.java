/*
 * Drives GUI drawing for 26.1 by lending a game-supplied GuiGraphicsExtractor to the shared render
 * backend. frame records the extractor with a snapshot of the window size, GUI scale and partial
 * ticks as the pending frame; the backend later asks drawing for that same frame and gets a
 * submission that draws through the extractor, so each frame yields at most one submission.
 * withFrame scopes a frame to one callback and ends any canvas the callback left open. Textures
 * are uploaded into the game's texture manager (DynamicTextureStore) and released behind a GPU
 * fence after the frame that drew them has been submitted; rounded shapes go to the deferred shape
 * path.
 */
package neutron.adapter.mc261.render;

import java.lang.invoke.MethodHandle;
import java.util.Objects;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.draw.DeferredShapes;
import neutron.adapter.common.draw.DynamicTextureStore;
import neutron.adapter.common.draw.ExtractorDraw;
import neutron.adapter.common.draw.ModernGameText;
import neutron.adapter.common.draw.ModernRenderBackend;
import neutron.adapter.mc261.game.Mc261Game;
import neutron.core.render.TextureStore;
import neutron.core.render.UiSubmission;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.RenderBackend;
import neutron.spi.SessionEvents;

/** The 26.1 GUI renderer over the shared modern render backend. */
public final class Mc261Render implements RenderBackend {
    private static final String GRAPHICS = "net/minecraft/client/gui/GuiGraphicsExtractor#";
    private static final String SYSTEM = "com/mojang/blaze3d/systems/";

    private final Mc261Game game;
    private final ExtractorDraw.Bindings api;
    private final DynamicTextureStore textures;
    private final DeferredShapes shapes;
    private final ModernRenderBackend backend;
    /** The last frame issued and not yet drawn; drawing accepts only this instance. */
    private Borrowed pending;
    /** Canvas opened by begin and not yet ended, so withFrame can end it. */
    private Canvas canvas;

    private record Borrowed(Object extractor, Mc261Game.Size size, double scale, float partialTicks,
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

    public Mc261Render(MemberBindings members, Mc261Game game) {
        this.game = game;
        Object minecraft = game.minecraft();
        api = new ExtractorDraw.Bindings(
                members.bind(GRAPHICS + "pose()Lorg/joml/Matrix3x2fStack;", MemberBindings.Kind.VIRTUAL),
                members.bind(GRAPHICS + "fill(IIIII)V", MemberBindings.Kind.VIRTUAL),
                members.bind(GRAPHICS + "blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
                        + "Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V", MemberBindings.Kind.VIRTUAL),
                members.bind(GRAPHICS + "enableScissor(IIII)V", MemberBindings.Kind.VIRTUAL),
                members.bind(GRAPHICS + "disableScissor()V", MemberBindings.Kind.VIRTUAL),
                MemberBindings.call(members.bind("net/minecraft/client/renderer/RenderPipelines#GUI_TEXTURED",
                        MemberBindings.Kind.GET_STATIC)));
        MethodHandle fence = members.bind(SYSTEM + "RenderSystem#queueFencedTask(Ljava/lang/Runnable;)V",
                MemberBindings.Kind.STATIC);
        MethodHandle schedule = members.bind(
                "net/minecraft/util/thread/BlockableEventLoop#schedule(Ljava/lang/Runnable;)V",
                MemberBindings.Kind.VIRTUAL);
        Consumer<Runnable> fenced = task -> MemberBindings.call(fence, task);
        Consumer<Runnable> scheduled = task -> MemberBindings.call(schedule, minecraft, task);
        textures = new DynamicTextureStore(members, minecraft, fenced, scheduled);
        // 26.1 keeps the blaze3d pipeline classes and the attribute-based vertex format.
        shapes = new DeferredShapes(minecraft.getClass().getClassLoader(), fenced, scheduled, false, false);
        backend = new ModernRenderBackend(game.assets(), textures, this::drawing,
                () -> ModernGameText.bind(members, minecraft, "26.1"));
    }

    /** Issues a frame over the extractor; it stays the pending frame until it is drawn. */
    public Frame frame(Object extractor, float partialTicks) {
        return frame(extractor, partialTicks, false);
    }

    private Frame frame(Object extractor, float partialTicks, boolean callerPose) {
        // A canvas still open belongs to an earlier frame, so a new frame would interleave with it.
        if (canvas != null) throw new IllegalStateException("Nested extractor frame");
        return pending = new Borrowed(Objects.requireNonNull(extractor), game.size(), game.guiScale(),
                partialTicks, callerPose);
    }

    /** Runs the callback with a fresh frame and ends any canvas it left open. */
    public void withFrame(Object extractor, float partialTicks, Consumer<Frame> draw) {
        withFrame(extractor, partialTicks, draw, false);
    }

    /** Runs the callback with a frame whose extractor pose is the caller's. */
    public void withCallerPose(Object extractor, float partialTicks, Consumer<Frame> draw) {
        withFrame(extractor, partialTicks, draw, true);
    }

    private void withFrame(Object extractor, float partialTicks, Consumer<Frame> draw, boolean callerPose) {
        Frame frame = frame(extractor, partialTicks, callerPose);
        try {
            draw.accept(frame);
        } finally {
            pending = null;
            if (canvas != null) end(canvas);
        }
    }

    /** Draws the HUD within an extractor frame. */
    public void hud(SessionEvents events, Object extractor, float partialTicks) {
        withFrame(extractor, partialTicks, events::hud);
    }

    private UiSubmission drawing(Frame frame) {
        // Identity check: an equal frame from another call is still foreign.
        if (pending == null || frame != pending) throw new IllegalStateException("Inactive extractor frame");
        Borrowed borrowed = pending;
        pending = null;
        return api.draw(borrowed.extractor(), borrowed.scale(), shapes, borrowed.callerPose());
    }

    /** Drops an undrawn frame and hands retired textures to the fence once the GUI is submitted. */
    public void afterSubmission() {
        pending = null;
        textures.retirements().afterSubmission();
    }

    @Override
    public Canvas begin(Frame frame) {
        return canvas = backend.begin(frame);
    }

    @Override
    public void end(Canvas canvas) {
        try {
            backend.end(canvas);
        } finally {
            this.canvas = null;
        }
    }

    public TextureStore textures() {
        return textures;
    }

    public void bindWearables(WearableRuntime runtime) {
        backend.bindWearables(runtime);
    }

    /** Drops the pack images made at run time, then the backend's cached images and glyphs. */
    @Override
    public void invalidateResources() {
        game.invalidatePackAssets();
        backend.invalidateResources();
    }

    @Override
    public void textFamily(String family) {
        backend.textFamily(family);
    }

    @Override
    public void close() {
        // The backend retires its textures into the store before the store hands them to the fence.
        pending = null;
        backend.close();
        textures.retirements().close();
        shapes.close();
    }
}
