/*
 * Keeps a per-frame history of the world colour target for motion blur and drives an optional
 * world post pass on the same target. bind resolves reflective handles and registers three hooks:
 * game render, render-target buffer destruction and client disconnect. Each render hook call
 * compares world, target, texture, size, camera and perspective with the previous frame, and any
 * change resets and reallocates. It then runs the blend pass and the post pass. Freed GPU
 * resources go through fenced retirements, so the owner must call afterSubmission after each
 * submission and close when done.
 */
package neutron.adapter.mc262.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.draw.FencedTextureRetirements;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.motionblur.FrameHistory;
import neutron.adapter.common.motionblur.ModernFrameHistory;
import neutron.adapter.common.posteffects.WorldPostState;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.port.WorldFrameHistory;
import neutron.spi.port.WorldPostEffects;

final class PearlFrameHistory implements FrameHistory {
    private static final String GAME = "net/minecraft/client/renderer/GameRenderer";
    private static final String TARGET = "com/mojang/blaze3d/pipeline/RenderTarget";
    private static final String CLIENT = "net/minecraft/client/Minecraft";
    /**
     * Hook ids; available needs these three and "level-change" all active.
     */
    private static final String FRAME = "world-frame-history";
    private static final String DESTROY = "world-frame-destroy";
    private static final String LOSS = "world-frame-loss";
    private final Host host;
    private final Mc262Game game;
    private final ModernFrameHistory.ClientDispatch dispatch;
    private final Object device;
    private final MethodHandle getDevice;
    private final MethodHandle gameRenderer;
    private final MethodHandle mainTarget;
    private final MethodHandle color;
    private final MethodHandle view;
    private final MethodHandle width;
    private final MethodHandle height;
    private final MethodHandle cameraEntity;
    private final MethodHandle options;
    private final MethodHandle cameraType;
    private final PearlWorldColorPass effect;
    private final PearlWorldColorPass postPass;
    private final WorldPostState post = new WorldPostState();
    /**
     * True while postPass holds resources; reset clears it so the next active frame allocates
     * again.
     */
    private boolean postAllocated;
    /**
     * Once set, post effects stay off, but motion blur keeps running.
     */
    private boolean postFailed;
    private final FencedTextureRetirements retirements;
    private Object world;
    private Object target;
    private Object texture;
    private Object camera;
    private Object perspective;
    /**
     * Replaced by a new Object each time history restarts and passed to blend.weight with the
     * time, so each history has a distinct key.
     */
    private Object identity;
    private int widthPixels;
    private int heightPixels;
    /**
     * Set by any failure in frame and never cleared, which disables both passes for good.
     */
    private boolean failed;
    private WorldFrameHistory.Blend blend;

    static PearlFrameHistory bind(Host host, Mc262Game game, GuiBindings gui,
        ModernFrameHistory.ClientDispatch dispatch, List<HookSpec> specs) {
        try {
            var loader = host.clientClass().getClassLoader();
            // Every release id except "26.2" takes the pearl path; "26.2" must have a Vulkan
            // backend or bind gives up with null.
            var pearl = !host.releaseId().equals("26.2");
            var vulkan = pearl ? null : vulkanBackend(loader);
            if (!pearl && vulkan == null) return null;
            var history = new PearlFrameHistory(host, game, gui, dispatch, loader, vulkan);
            // The render method's descriptor differs between the two paths, so the hook site and
            // descriptor are chosen together.
            var frame = pearl ? "#render()V" : "#render(Lnet/minecraft/client/DeltaTracker;Z)V";
            specs.add(new HookSpec(
                FRAME,
                GAME + frame,
                pearl ? HookSpec.Site.WORLD_FRAME_PEARL : HookSpec.Site.WORLD_FRAME_12111,
                1,
                List.of(),
                false,
                (events, args) -> history.frame()
            ));
            specs.add(new HookSpec(
                DESTROY,
                TARGET + "#destroyBuffers()V",
                HookSpec.Site.ENTRY,
                1,
                List.of(-1),
                false,
                (events, args) -> {
                    // args[0] is compared by identity with the tracked target, so destroying any
                    // other render target leaves the history alone.
                    if (args[0] == history.target) history.reset();
                }
            ));
            // On the non-pearl path disconnect takes one more boolean parameter.
            var disconnect = pearl ? "Z" : "ZZ";
            specs.add(new HookSpec(
                LOSS,
                CLIENT + "#disconnect(Lnet/minecraft/client/gui/screens/Screen;" + disconnect + ")V",
                HookSpec.Site.ENTRY,
                1,
                List.of(),
                false,
                (events, args) -> history.reset()
            ));
            return history;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            host.log(host.releaseId() + " Motion Blur unavailable", unavailable);
            return null;
        }
    }

    private PearlFrameHistory(Host host, Mc262Game game, GuiBindings gui,
        ModernFrameHistory.ClientDispatch dispatch, ClassLoader loader,
        Object vulkan) throws ReflectiveOperationException {
        this.host = host;
        this.game = game;
        this.dispatch = dispatch;
        var renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem", false, loader);
        getDevice = method(renderSystem, "getDevice");
        // Captured once; frame compares each call's result against it and treats a different
        // device as fatal.
        device = MemberBindings.call(getDevice);
        var clientType = game.minecraft().getClass();
        var lookup = MethodHandles.publicLookup();
        gameRenderer = lookup.unreflectGetter(clientType.getField("gameRenderer"));
        mainTarget = method(gameRenderer.type().returnType(), "mainRenderTarget");
        var targetType = mainTarget.type().returnType();
        color = method(targetType, "getColorTexture");
        view = method(targetType, "getColorTextureView");
        width = lookup.unreflectGetter(targetType.getField("width"));
        height = lookup.unreflectGetter(targetType.getField("height"));
        cameraEntity = method(clientType, "getCameraEntity");
        options = lookup.unreflectGetter(clientType.getField("options"));
        cameraType = method(options.type().returnType(), "getCameraType");
        // Pearl resources close through UncheckedAutoCloseable and Vulkan ones through
        // AutoCloseable. Objects that are not closeable go to the pipeline's destroy.
        var closeable = vulkan == null
            ? Class.forName("com.mojang.renderpearl.util.UncheckedAutoCloseable", false, loader)
            : AutoCloseable.class;
        var close = method(closeable, "close");
        var destroy = vulkan == null
            ? null
            : method(Class.forName("com.mojang.blaze3d.vulkan.VulkanRenderPipeline", false, loader), "destroy");
        // Resources are freed by close or destroy, whichever fits the type. Fencing and scheduling
        // run on the GUI side, and scheduling targets the client.
        retirements = new FencedTextureRetirements(
            resource -> MemberBindings.call(closeable.isInstance(resource) ? close : destroy, resource),
            task -> gui.call(GuiMember.FENCE, task),
            task -> gui.call(GuiMember.SCHEDULE, game.minecraft(), task)
        );
        // Both passes share the device and retirements and differ only in the fifth flag. The last
        // flag is true only on "26.4".
        effect = new PearlWorldColorPass(loader, device, vulkan, retirements::retire, false, host.releaseId().equals("26.4"));
        postPass = new PearlWorldColorPass(loader, device, vulkan, retirements::retire, true, host.releaseId().equals("26.4"));
    }

    private static Object vulkanBackend(ClassLoader loader) throws ReflectiveOperationException {
        var renderSystem = loader.loadClass("com.mojang.blaze3d.systems.RenderSystem");
        var device = MemberBindings.call(method(renderSystem, "getDevice"));
        // backend is a private field, so it is read reflectively after setAccessible.
        Field backendField = device.getClass().getDeclaredField("backend");
        backendField.setAccessible(true);
        var backend = backendField.get(device);
        // Returns the backend only when it is a VulkanDevice; otherwise null makes bind give up.
        return loader.loadClass("com.mojang.blaze3d.vulkan.VulkanDevice").isInstance(backend) ? backend : null;
    }

    private static MethodHandle method(Class<?> owner, String name) throws ReflectiveOperationException {
        // Resolves only public no-argument methods via the public lookup.
        return MethodHandles.publicLookup().unreflect(owner.getMethod(name));
    }

    @Override
    public boolean available(HookInstaller hooks) {
        return !failed
            && hooks.active(FRAME)
            && hooks.active(DESTROY)
            && hooks.active(LOSS)
            && hooks.active("level-change");
    }

    @Override
    public WorldPostEffects postEffects(HookInstaller hooks) {
        // Returns null when hooks are missing, frame has failed or post effects have failed, so
        // callers see no post support.
        return available(hooks) && !postFailed ? post : null;
    }

    @Override
    public void onWorldFrame(WorldFrameHistory.Blend next) {
        try {
            // Swapping blend and resetting are done inside dispatch. Returning null satisfies its
            // value-returning callback.
            dispatch.run(() -> {
                blend = next;
                reset();
                // Clearing the blend frees the effect's resources. A new blend only resets, so the
                // next frame reallocates at the current size.
                if (next == null) effect.release();
                return null;
            });
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot change world-frame callback", failure);
        }
    }

    @Override
    public void reset() {
        // Nulling the tracked identities makes the next frame see a change, start a fresh history
        // and allocate again.
        effect.reset();
        postPass.reset();
        postAllocated = false;
        identity = null;
        perspective = null;
        camera = null;
        texture = null;
        target = null;
        world = null;
    }

    void afterSubmission() {
        retirements.afterSubmission();
    }

    void close() {
        effect.release();
        postPass.release();
        retirements.close();
    }

    private void frame() {
        // update must run before frame so the settings read reflect the current state.
        post.update();
        var settings = post.frame();
        var active = settings.active() && !postFailed;
        // Post resources are released as soon as post goes inactive or fails, not on the next
        // reset.
        if (!active && postAllocated) {
            postPass.release();
            postAllocated = false;
        }
        // Reads as (no blend and no post) or failed: frame work is skipped when nothing is enabled
        // or after a failure.
        if (blend == null && !active || failed) return;
        try {
            // A replaced device would invalidate every held texture, so this is thrown and handled
            // as a permanent failure below.
            if (MemberBindings.call(getDevice) != device) throw new IllegalStateException("Graphics device changed");
            if (!game.isInWorld()) {
                reset();
                return;
            }
            var client = game.minecraft();
            var level = game.level();
            var main = MemberBindings.call(mainTarget, MemberBindings.call(gameRenderer, client));
            var attachment = MemberBindings.call(color, main);
            var attachmentView = MemberBindings.call(view, main);
            var w = (int) MemberBindings.call(width, main);
            var h = (int) MemberBindings.call(height, main);
            // Without a level, colour attachment or positive size there is nothing to sample.
            // Reset then makes the next valid frame start over.
            if (level == null || attachment == null || attachmentView == null || w <= 0 || h <= 0) {
                reset();
                return;
            }
            var entity = MemberBindings.call(cameraEntity, client);
            var mode = MemberBindings.call(cameraType, MemberBindings.call(options, client));
            // Any change of world, target, size, camera or perspective starts a fresh history
            if (world != level || target != main || texture != attachment
                || widthPixels != w || heightPixels != h || camera != entity || perspective != mode) {
                reset();
                // Only the blend effect allocates here; the post pass allocates lazily in
                // applyPost.
                if (blend != null) effect.allocate(attachment, w, h);
                world = level;
                target = main;
                texture = attachment;
                camera = entity;
                perspective = mode;
                widthPixels = w;
                heightPixels = h;
                identity = new Object();
            }
            // The weight comes from the current history's identity and the frame time in
            // nanoseconds.
            if (blend != null) effect.frame(attachment, attachmentView, blend.weight(identity, System.nanoTime()));
            if (active) applyPost(attachment, attachmentView, w, h, settings);
        } catch (RuntimeException | LinkageError failure) {
            failed = true;
            blend = null;
            reset();
            effect.release();
            postPass.release();
            host.log(host.releaseId() + " world colour target unavailable", failure);
        }
    }

    private void applyPost(Object target, Object view,
        int w, int h, WorldPostState.Frame settings) {
        try {
            // Allocates once per history, because reset and release clear postAllocated.
            if (!postAllocated) {
                postPass.allocate(target, w, h);
                postAllocated = true;
            }
            postPass.frame(target, view, settings);
        } catch (RuntimeException | LinkageError failure) {
            postFailed = true;
            postAllocated = false;
            postPass.release();
            host.log(host.releaseId() + " world post effects stopped", failure);
        }
    }
}
