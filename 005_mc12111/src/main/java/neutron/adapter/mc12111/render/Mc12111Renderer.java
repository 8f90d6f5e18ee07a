/*
 * Connects the shared ModernRenderBackend to the 1.21.11 GUI. withFrame lends the game's
 * GuiGraphics, with the window size, GUI scale and partial ticks the caller read, to one callback
 * as the pending frame; the backend's factory accepts only that frame and draws it through the
 * graphics' JOML pose stack and deferred render state, like the later extractor. A canvas the
 * callback left open is ended when it returns. The shared DynamicTextureStore uploads images as
 * dynamic textures of the game's texture manager under ids unique to each instance; each canvas end
 * hands the ones retired so far to the client thread, which releases them behind a GPU fence.
 */
package neutron.adapter.mc12111.render;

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
import neutron.adapter.common.pack.PackAssets;
import neutron.adapter.mc12111.game.Mc12111Game;
import neutron.core.render.TextureStore;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;

/** Mojang GUI renderer of 1.21.11 over the shared modern render backend. */
public final class Mc12111Renderer implements RenderBackend {
    private static final String GRAPHICS = "net/minecraft/client/gui/GuiGraphics#";
    private static final String SYSTEM = "com/mojang/blaze3d/systems/";

    record GuiFrame(Object graphics, int pixelWidth, int pixelHeight, int guiWidth, int guiHeight,
                    double scale, float partialTicks) implements Frame {}

    private final PackAssets assets;
    private final ExtractorDraw.Bindings api;
    private final DynamicTextureStore textures;
    private final DeferredShapes shapes;
    private final ModernRenderBackend backend;
    /** The frame of the running callback; the backend's factory accepts only this instance. */
    private GuiFrame pending;
    private Canvas current;

    public Mc12111Renderer(Host host, NameResolver names, Object minecraft, PackAssets assets)
            throws ReflectiveOperationException {
        this.assets = assets;
        MemberBindings members = new MemberBindings(host, names);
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
        // The shape path reads the GuiGraphics and render state names through the resolver.
        shapes = new DeferredShapes(host.clientClass().getClassLoader(), fenced, scheduled, false, false, names);
        backend = new ModernRenderBackend(assets, textures, frame -> {
            // Identity check: an equal record from another call still counts as foreign.
            if (pending == null || frame != pending) throw new IllegalArgumentException("foreign frame");
            return api.draw(pending.graphics(), pending.scale(), shapes, false);
        }, () -> ModernGameText.bind(members, minecraft, host.releaseId()));
    }

    /** Runs the callback with a frame over graphics and ends any canvas it left open. */
    public void withFrame(Object graphics, float partialTicks, Mc12111Game.Size size, double scale,
                          Consumer<Frame> callback) {
        if (current != null) throw new IllegalStateException("Nested GUI draw");
        pending = new GuiFrame(Objects.requireNonNull(graphics), size.width(), size.height(),
                size.guiWidth(), size.guiHeight(), scale, partialTicks);
        try {
            callback.accept(pending);
        } finally {
            try {
                if (current != null) end(current);
            } finally {
                pending = null;
            }
        }
    }

    @Override
    public Canvas begin(Frame frame) {
        return current = backend.begin(frame);
    }

    @Override
    public void end(Canvas canvas) {
        try {
            backend.end(canvas);
        } finally {
            current = null;
            // The hand-over is scheduled on the client thread, so it runs after this frame's GUI has
            // been rendered, and what was retired meanwhile follows that work behind the fence.
            textures.retirements().afterSubmission();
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
        assets.clear();
        backend.invalidateResources();
    }

    @Override
    public void textFamily(String family) {
        backend.textFamily(family);
    }

    @Override
    public void close() {
        if (current != null) end(current);
        pending = null;
        backend.close();
        textures.retirements().close();
        shapes.close();
    }
}
