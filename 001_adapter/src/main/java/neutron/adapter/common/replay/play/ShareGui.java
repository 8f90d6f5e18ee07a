/*
 * Produces a GUI capture that leaves out the strata drawn through localOnly, by rendering the
 * remaining shared strata a second time into a scratch target and reading that target instead.
 * hooks registers entry and return hooks on the renderer's render method, which reach start and
 * end through the owning playback. A capture runs in a fixed order: request() creates the future,
 * localOnly marks strata during extraction, start at render entry picks the shared strata and
 * prepares the scratch copy, and end at render return re-renders, reads and completes the future.
 * The drawing flag keeps the second render from re-entering start and end.
 */
package neutron.adapter.common.replay.play;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import neutron.adapter.common.events.HookSpec;
import neutron.spi.port.ReplayFrameCapture;

/**
 * Captures the GUI without the strata drawn through {@link #localOnly}.
 * On a requested frame the remaining shared strata are rendered again into a
 * scratch target, which is then read; strata opened via {@code localOnly}
 * stay out of the capture.
 */
final class ShareGui {
    static final String RENDERER = "net/minecraft/client/gui/render/GuiRenderer";
    private static final String TARGET = "com/mojang/blaze3d/pipeline/RenderTarget";
    private static final String TEXTURE_TARGET =
            "com/mojang/blaze3d/pipeline/TextureTarget";

    private final ReplayBindings bindings;
    private final int protocol;
    private final Object renderer, state;
    private final String stateType, render;
    private final Field strata, blur, up, items, text, pictures;
    private final Field[] attachments = new Field[4];
    /**
     * Strata drawn through localOnly since the last end; an identity set, so membership rests on
     * object identity rather than equals.
     */
    private final Set<Object> local =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Strata kept for the re-render in their original order; sharedBlur is the index in this list
     * that matches the original blur split.
     */
    private final List<Object> shared = new ArrayList<>();
    private int sharedBlur;
    private Object scratch;
    private int width, height;
    private boolean drawing, prepared, filtered;
    private CompletableFuture<ReplayFrameCapture.Pixels> request;

    static String renderMethod(boolean uniforms) {
        return RENDERER + "#render("
                + (uniforms ? "Lcom/mojang/blaze3d/buffers/GpuBufferSlice;" : "")
                + ")V";
    }

    static void hooks(List<HookSpec> specs, String release,
            Supplier<ModernPlayback> owner) {
        // For the release ids tested here, render takes a buffer-slice parameter, and the end hook
        // captures a second entry that end passes back to render.
        boolean uniforms = release.equals("1.21.11") || release.startsWith("26.1");
        String method = renderMethod(uniforms);
        specs.add(new HookSpec("share-gui-start", method, HookSpec.Site.ENTRY,
                1, List.of(-1), false, (e, args) -> {
            if (owner.get() != null) owner.get().shareGuiStart(args[0]);
        }));
        specs.add(new HookSpec("share-gui-end", method,
                HookSpec.Site.LAST_NORMAL_RETURN, 1,
                uniforms ? List.of(-1, 0) : List.of(-1), false, (e, args) -> {
                    if (owner.get() != null) owner.get().shareGuiEnd(args);
                }));
    }

    ShareGui(ReplayBindings bindings, int protocol, Object gameRenderer)
            throws ReflectiveOperationException {
        this.bindings = bindings;
        this.protocol = protocol;
        renderer = bindings.field(
                "net/minecraft/client/renderer/GameRenderer#guiRenderer",
                gameRenderer);
        state = bindings.field(RENDERER + "#renderState", renderer);
        // Protocol 774 selects a different package for the render-state type, and the strata, blur
        // and node fields are then resolved on whichever type was chosen.
        stateType = protocol == 774
                ? "net/minecraft/client/gui/render/state/GuiRenderState"
                : "net/minecraft/client/renderer/state/gui/GuiRenderState";
        render = renderMethod(protocol <= 775);
        strata = bindings.memberField(stateType + "#strata");
        blur = bindings.memberField(stateType + "#firstStratumAfterBlur");
        String node = stateType + "$Node#";
        up = bindings.memberField(node + "up");
        items = bindings.memberField(node + "itemStates");
        text = bindings.memberField(node + "textStates");
        pictures = bindings.memberField(node + "picturesInPictureStates");
        // attachments holds a render target's four texture fields in this order; index 0, the
        // color texture, is what prepareTarget copies, and end swaps all four.
        String[] names = {"colorTexture", "colorTextureView",
                "depthTexture", "depthTextureView"};
        for (int i = 0; i < names.length; i++) {
            attachments[i] = bindings.memberField(TARGET + "#" + names[i]);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> strata() throws IllegalAccessException {
        return (List<Object>) strata.get(state);
    }

    void localOnly(Runnable draw) {
        List<Object> layers;
        int from;
        try {
            layers = strata();
            // from is the stratum count before drawing, so every stratum added after it is
            // recorded as local.
            from = layers.size();
            bindings.call(stateType + "#nextStratum()V", state);
        } catch (ReflectiveOperationException failure) {
            // If the stratum cannot be opened, the pending request fails but draw still runs
            // unfiltered, so the GUI is still drawn.
            fail(failure);
            draw.run();
            return;
        }
        try {
            draw.run();
        } finally {
            // Inside finally, strata are recorded even if draw throws; the second nextStratum call
            // keeps later drawing out of the last local stratum.
            local.addAll(layers.subList(from, layers.size()));
            try {
                bindings.call(stateType + "#nextStratum()V", state);
            } catch (ReflectiveOperationException failure) {
                fail(failure);
            }
        }
    }

    /**
     * True while a capture is pending and not yet complete, except during end's own re-render.
     */
    boolean requested() { return request != null && !request.isDone() && !drawing; }

    CompletableFuture<ReplayFrameCapture.Pixels> request() {
        filtered = prepared = false;
        return request = new CompletableFuture<>();
    }

    void start(Object current, Object target) throws ReflectiveOperationException {
        // Does nothing during the re-render, for any other renderer, or when no capture is
        // pending.
        if (drawing || current != renderer || request == null || request.isDone()) return;
        shared.clear();
        List<Object> layers = strata();
        prepared = true;
        // With no local strata there is nothing to remove, so no scratch is prepared and end reads
        // the real target.
        filtered = !local.isEmpty();
        if (!filtered) return;
        // The recorded local strata must still be in the list; if the list was rebuilt after
        // localOnly, their identities no longer match.
        if (!layers.containsAll(local)) {
            throw new IllegalStateException("GUI extraction changed before capture");
        }
        // For example, with strata A, B, C, D, B local and split 2, shared is [A] when i reaches
        // 2, so sharedBlur becomes 1 and C stays first after the blur in [A, C, D]; an unreached
        // split leaves MAX_VALUE.
        sharedBlur = Integer.MAX_VALUE;
        int split = blur.getInt(state);
        for (int i = 0; i < layers.size(); i++) {
            if (i == split) sharedBlur = shared.size();
            if (!local.contains(layers.get(i))) shared.add(layers.get(i));
        }
        prepareTarget(target);
    }

    private void prepareTarget(Object target) throws ReflectiveOperationException {
        int w = (int) bindings.field(TARGET + "#width", target);
        int h = (int) bindings.field(TARGET + "#height", target);
        // The scratch is recreated only when it is missing or the target's size changed, and the
        // old one's buffers are destroyed first.
        if (scratch == null || w != width || h != height) {
            releaseTarget();
            // The constructor signature depends on the protocol: 777 and above pass color and
            // depth formats, 776 one format plus a flag, and older ones only the flag.
            if (protocol >= 777) {
                String format = "Lcom/mojang/renderpearl/api/GpuFormat;";
                scratch = bindings.construct(TEXTURE_TARGET,
                        "(Ljava/lang/String;II" + format + format + ")V",
                        "Senden share", w, h,
                        bindings.field(TARGET + "#colorFormat", target),
                        bindings.field(TARGET + "#depthFormat", target));
            } else if (protocol == 776) {
                scratch = bindings.construct(TEXTURE_TARGET,
                        "(Ljava/lang/String;IIZLcom/mojang/blaze3d/GpuFormat;)V",
                        "Senden share", w, h, true,
                        bindings.field(TARGET + "#format", target));
            } else {
                scratch = bindings.construct(TEXTURE_TARGET,
                        "(Ljava/lang/String;IIZ)V", "Senden share", w, h, true);
            }
            width = w;
            height = h;
        }
        // The scratch starts as a copy of the target's color and depth at render entry, so the
        // shared strata are redrawn over the same underlying image.
        if (protocol >= 777) {
            bindings.call(TARGET + "#copyColorFrom(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
                    scratch, target);
        } else {
            String systems = "com/mojang/blaze3d/systems/";
            String texture = "Lcom/mojang/blaze3d/textures/GpuTexture;";
            Object device = bindings.call(
                    systems + "RenderSystem#getDevice()L" + systems + "GpuDevice;", null);
            Object encoder = bindings.call(systems + "GpuDevice#createCommandEncoder()L"
                    + systems + "CommandEncoder;", device);
            // Copies the whole w by h area of the color texture at attachments[0] from the target
            // into the scratch, at zero offsets.
            bindings.call(systems + "CommandEncoder#copyTextureToTexture("
                    + texture + texture + "IIIIIII)V", encoder,
                    attachments[0].get(target), attachments[0].get(scratch),
                    0, 0, 0, 0, 0, w, h);
        }
        bindings.call(TARGET + "#copyDepthFrom(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
                scratch, target);
    }

    @FunctionalInterface
    interface Reader {
        CompletableFuture<ReplayFrameCapture.Pixels> read(Object target) throws Exception;
    }

    void end(Object[] args, Object target, Reader reader) throws Exception {
        if (drawing || args[0] != renderer) return;
        // Local marks belong to one render pass, so they are cleared even when no capture is
        // pending.
        local.clear();
        CompletableFuture<ReplayFrameCapture.Pixels> result = request;
        // The request is taken before any work, so each request covers at most one frame and a
        // failure below cannot leave it pending for the next render.
        request = null;
        if (result == null || result.isDone()) return;
        drawing = true;
        try {
            // Without the entry hook having run for this request there is no prepared state, so
            // the future fails.
            if (!prepared) throw new IllegalStateException("Missing GUI capture entry");
            if (filtered) {
                for (Object root : shared) {
                    // Clears the item, text and picture-in-picture state lists on each shared
                    // stratum and on every node reached from it through up.
                    for (Object node = root; node != null; node = up.get(node)) {
                        items.set(node, null);
                        text.set(node, null);
                        pictures.set(node, null);
                    }
                }
                List<Object> layers = strata();
                layers.clear();
                layers.addAll(shared);
                blur.setInt(state, sharedBlur);
                int changed = 0;
                try {
                    // After the swaps the target's fields point at the scratch textures, so render
                    // draws into the scratch; changed counts completed swaps so that finally
                    // reverses exactly those, even if one fails.
                    for (; changed < attachments.length; changed++) {
                        swap(attachments[changed], target, scratch);
                    }
                    // One argument means the overload without a buffer slice; otherwise the
                    // captured slice is passed back.
                    if (args.length == 1) {
                        bindings.call(render, renderer);
                    } else {
                        bindings.call(render, renderer, args[1]);
                    }
                } finally {
                    while (changed > 0) swap(attachments[--changed], target, scratch);
                    bindings.call(stateType + "#reset()V", state);
                }
                // From here on, the read uses the scratch target, which holds only the shared
                // strata.
                target = scratch;
            }
            // The read may finish later; its pixels or its error are forwarded into the future
            // taken above.
            reader.read(target)
                    .whenComplete((pixels, error) -> {
                        if (error == null) result.complete(pixels);
                        else result.completeExceptionally(error);
                    });
        } catch (Exception | LinkageError failure) {
            // Linkage errors from the reflective calls are also routed into the future rather than
            // escaping the hook.
            result.completeExceptionally(failure);
        } finally {
            shared.clear();
            drawing = false;
        }
    }

    /**
     * Exchanges one field's value between two objects, so calling it twice restores both.
     */
    private static void swap(Field field, Object source, Object dest)
            throws IllegalAccessException {
        Object value = field.get(source);
        field.set(source, field.get(dest));
        field.set(dest, value);
    }

    /**
     * The request stays set but done, so start and end ignore it afterwards.
     */
    void fail(Throwable failure) {
        if (request != null) request.completeExceptionally(failure);
        shared.clear();
    }

    private void releaseTarget() throws ReflectiveOperationException {
        if (scratch != null) bindings.call(TARGET + "#destroyBuffers()V", scratch);
        scratch = null;
    }

    /**
     * Cancels any pending capture, forgets all strata and destroys the scratch target's buffers.
     */
    void close() throws ReflectiveOperationException {
        if (request != null) request.cancel(false);
        request = null;
        local.clear();
        shared.clear();
        releaseTarget();
    }
}
