/*
 * Keeps named layers of world-space draw commands and replays them from a release-specific render
 * hook. publish records geometry through Recording, checking each call, and stores the commands
 * with a weak reference to the level current at that time; show stores the height-limit quad the
 * same way. On each render the hook drops layers whose level is gone or differs from the current
 * one, then submits the rest to a BufferedOverlay or GizmoOverlay backend. All access to the layer
 * map and the closed flag is synchronized on this instance.
 */
package neutron.adapter.common.world;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.core.portable.features.s2z.HeightPlane;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.WorldOverlay;

public final class ModernWorldOverlay implements WorldOverlay, HeightPlane, AutoCloseable {

    public static final String EVENT = "worldOverlay";

    private final Supplier<?> currentLevel;
    private final HookSpec hook;
    /**
     * Insertion order is draw order; putting an existing key again keeps its original position.
     */
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private boolean closed;
    private final QuadBindings quad;
    /**
     * On these releases the height plane is drawn twice with opposite vertex order.
     */
    private final boolean doubleSidedHeightPlane;

    private static final String HEIGHT_LAYER = "neutron.heightlimit";

    /**
     * One recorded draw step, replayed against the backend's frame on every render pass.
     */
    @FunctionalInterface
    interface Command {
        void submit(OverlayFrame frame) throws Throwable;
    }

    /**
     * Lets each backend wrap the full command replay in its own setup and teardown.
     */
    @FunctionalInterface
    private interface Pass {
        void draw(Command command) throws Throwable;
    }

    /**
     * The weak reference lets a replaced or unloaded level be collected; render then sees null and
     * drops the layer.
     */
    private record Layer(WeakReference<Object> level, List<Command> commands) {
    }

    /**
     * Fails with IllegalArgumentException for releases it does not list; a missing quad binding
     * only disables the height plane instead of failing.
     */
    public ModernWorldOverlay(String release, MemberBindings bindings, Supplier<?> currentLevel) {
        this.currentLevel = Objects.requireNonNull(currentLevel);
        doubleSidedHeightPlane = release.equals("1.21.11")
                || release.equals("26.1") || release.equals("26.1.1")
                || release.equals("26.1.2");
        boolean legacy = release.equals("1.20.1");
        QuadBindings candidate;
        try {
            candidate = new QuadBindings(bindings, legacy || release.equals("1.21.4"));
        } catch (UnresolvedSymbolException missing) {
            candidate = null;
        }
        quad = candidate;
        switch (release) {
            // Older releases hook the backend's own symbol at entry; the input index lists differ
            // between 1.20.1 and 1.21.4.
            case "1.20.1", "1.21.4" -> {
                var backend = new BufferedOverlay(bindings, legacy);
                hook = new HookSpec(EVENT,
                        backend.hookSymbol(), HookSpec.Site.ENTRY, 1,
                        legacy
                                ? List.of(0, 1, 2, 3, 4)
                                : List.of(0, 2, 3, 4, 5),
                        false,
                        (events, args) -> render(
                                commands -> commands.submit(backend.frame(args))));
            }
            // Newer releases hook finalizeGizmoCollection; the collect scope is closed by
            // try-with-resources after submission, even if a command throws.
            case "1.21.11", "26.1", "26.1.1",
                    "26.1.2", "26.2", "26.3", "26.4" -> {
                var backend = new GizmoOverlay(bindings, release);
                hook = new HookSpec(EVENT,
                        "net/minecraft/client/renderer/LevelRenderer#" +
                                "finalizeGizmoCollection()V",
                        HookSpec.Site.ENTRY, 1, List.of(-1), false,
                        (events, args) -> render(commands -> {
                            try (var scope = backend.collect(
                                    args[0])) {
                                commands.submit(backend);
                            }
                        }));
            }
            default -> throw new IllegalArgumentException(
                    "Unsupported world overlay release " + release);
        }
    }

    /**
     * The plane spans whole blocks around the center: x = 10 with range 2 gives left 8 and right
     * 13, covering blocks 8 to 12.
     */
    public void show(double x, double y, double z, int range, int color) {
        double left = x - range;
        double right = x + range + 1;
        double near = z - range;
        double far = z + range + 1;
        double[][] corners = {
                { left, y, near }, { left, y, far },
                { right, y, far }, { right, y, near }
        };
        // The reversed array holds the same corners in the opposite order, so both windings are
        // submitted.
        if (doubleSidedHeightPlane) {
            double[][] reverse = {
                    corners[3], corners[2], corners[1], corners[0]
            };
            replace(HEIGHT_LAYER, currentLevel.get(), List.of((Command) frame -> {
                frame.quad(quad, corners, color);
                frame.quad(quad, reverse, color);
            }));
        } else {
            replace(HEIGHT_LAYER, currentLevel.get(), List.of(
                    (Command) frame -> frame.quad(quad, corners, color)));
        }
    }

    public void clear() {
        clear(HEIGHT_LAYER);
    }

    public boolean supportsHeightPlane() {
        return quad != null;
    }

    public HookSpec hook() {
        return hook;
    }

    /**
     * Builds a hook that clears the HUD layers first whenever the HUD is hidden.
     */
    public HookSpec hudHook(BooleanSupplier hidden) {
        return hook(() -> clearHiddenHudLayers(hidden));
    }

    /**
     * hidden is queried only when a Waypoints or Team View layer exists; both layers are then
     * removed together.
     */
    public synchronized void clearHiddenHudLayers(BooleanSupplier hidden) {
        if ((layers.containsKey("Waypoints")
                || layers.containsKey("Team View")) && hidden.getAsBoolean()) {
            layers.remove("Waypoints");
            layers.remove("Team View");
        }
    }

    /**
     * Copies the base hook spec but runs beforeCollection first; the finally block makes sure the
     * original observer still runs if beforeCollection throws, and that exception then propagates.
     */
    public HookSpec hook(Runnable beforeCollection) {
        return new HookSpec(hook.id(), hook.methodSymbol(), hook.site(),
                hook.expectedSites(), hook.inputs(), hook.required(),
                (events, args) -> {
                    try {
                        beforeCollection.run();
                    } finally {
                        hook.observer().accept(events, args);
                    }
                });
    }

    /**
     * The level is read outside the lock; with no level the snapshot is skipped and the empty
     * recording removes the layer. If the snapshot throws on invalid input, replace is never
     * reached and the previous layer stays.
     */
    public void publish(String layer, Consumer<Geometry> snapshot) {
        Objects.requireNonNull(layer);
        Objects.requireNonNull(snapshot);
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("World overlay is closed");
            }
        }
        Object level = currentLevel.get();
        var recording = new Recording();
        if (level != null) {
            snapshot.accept(recording);
        }
        replace(layer, level, recording.commands);
    }

    /**
     * Closed is checked again because close may run between publish's check and this call; the
     * command list is copied so later changes to the caller's list have no effect.
     */
    synchronized void replace(String layer, Object level, List<Command> commands) {
        if (closed) {
            throw new IllegalStateException("World overlay is closed");
        }
        if (commands.isEmpty()) {
            layers.remove(layer);
        } else {
            layers.put(layer, new Layer(
                    new WeakReference<>(level), List.copyOf(commands)));
        }
    }

    public synchronized void clear(String layer) {
        layers.remove(layer);
    }

    @Override
    public synchronized void close() {
        closed = true;
        layers.clear();
    }

    /**
     * Called from the hook observers on the render path; an empty map returns before the level is
     * read or the backend is touched.
     */
    private synchronized void render(Pass pass) {
        if (layers.isEmpty()) {
            return;
        }
        Object level = currentLevel.get();
        // With no current level every layer is dropped; otherwise a layer is dropped when its
        // level was collected or is not the same instance as the current one.
        layers.values().removeIf(layer -> level == null
                || layer.level.get() != level);
        if (layers.isEmpty()) {
            return;
        }
        try {
            pass.draw(frame -> {
                for (var layer : layers.values()) {
                    for (var command : layer.commands) {
                        command.submit(frame);
                    }
                }
            });
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable failure) {
            throw new IllegalStateException("Could not submit world overlay", failure);
        }
    }

    /**
     * Checks every call before recording it, so an invalid argument throws and never reaches the
     * stored command list.
     */
    private static final class Recording implements Geometry {
        private final List<Command> commands = new ArrayList<>();

        private static void point(double x, double y, double z) {
            if (!Double.isFinite(x) || !Double.isFinite(y)
                    || !Double.isFinite(z)) {
                throw new IllegalArgumentException("Non-finite world position");
            }
        }

        private static void stroke(float width) {
            // The negated comparison also rejects NaN, which fails width > 0.
            if (!(width > 0) || !Float.isFinite(width)) {
                throw new IllegalArgumentException("Invalid stroke width");
            }
        }

        @Override
        public void line(double x, double y, double z, double ex, double ey,
                double ez, int c, float w) {
            point(x, y, z);
            point(ex, ey, ez);
            stroke(w);
            // Zero-length lines are validated but not recorded.
            if (x != ex || y != ey || z != ez) {
                commands.add(frame -> frame.line(x, y, z, ex, ey, ez, c, w));
            }
        }

        @Override
        public void box(double x, double y, double z, double ex, double ey,
                double ez, int c, float w) {
            point(x, y, z);
            point(ex, ey, ez);
            stroke(w);
            // Boxes must be ordered min to max on each axis; equal coordinates are accepted as a
            // flat box.
            if (x > ex || y > ey || z > ez) {
                throw new IllegalArgumentException("Inverted world box");
            }
            commands.add(frame -> frame.box(x, y, z, ex, ey, ez, c, w));
        }

        @Override
        public void billboard(String text, double x, double y, double z, int color) {
            point(x, y, z);
            // Empty text is skipped silently.
            if (!text.isEmpty()) {
                commands.add(frame -> frame.billboard(text, x, y, z, color));
            }
        }
    }
}
