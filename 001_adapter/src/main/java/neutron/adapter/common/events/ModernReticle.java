/*
 * Installs a crosshair hook whose target descriptor is built per release by method(), and forwards
 * each call to the current Renderer. bind() resolves the velocity accessors and, on 26.3 and 26.4,
 * the fade handle, then adds one HookSpec whose callback reads the renderer, local player, backend
 * and frame helper on every call. If resolution fails, the failure is logged and no hook is added.
 * opacity() works apart from the hook and reads only the fade handle stored by bind().
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.RenderBackend;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ReticleAccess;

/** Crosshair hook; the target method's owner and signature depend on the release. */
public final class ModernReticle implements ReticleAccess {
    public static final String EVENT = "custom-crosshair";
    static final int ENABLED = 0;

    public interface Frames {
        void withFrame(Object graphics, float partialTick, Consumer<Frame> block);
    }

    /**
     * Builds the hooked descriptor from the release id: "1.21.4" gives
     * Gui#renderCrosshair(GuiGraphics, DeltaTracker)V under net/minecraft/client/gui, while "26.4"
     * gives Hud#extractCrosshair(GuiGraphicsExtractor)V with no DeltaTracker argument.
     */
    static String method(String releaseId) {
        boolean v26 = releaseId.startsWith("26.");
        String owner = Set.of("26.2", "26.3", "26.4").contains(releaseId) ? "Hud" : "Gui";
        String verb = v26 ? "#extractCrosshair" : "#renderCrosshair";
        String graphics = v26 ? "net/minecraft/client/gui/GuiGraphicsExtractor;" : "net/minecraft/client/gui/GuiGraphics;";
        String delta = releaseId.equals("1.20.1") || releaseId.equals("26.4")
                ? "" : "Lnet/minecraft/client/DeltaTracker;";
        return "net/minecraft/client/gui/" + owner + verb + "(L" + graphics + delta + ")V";
    }

    static final int FIRST_PERSON = 1;
    static final int THIRD_PERSON = 2;

    private volatile Renderer renderer;
    private MethodHandle fade;

    @Override public void setRenderer(Renderer r) { renderer = r; }

    /**
     * Returns 1 when no fade handle was bound or it yields null; otherwise the value is clamped
     * into 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    public float opacity() {
        Float value = fade == null ? null : (Float) MemberBindings.call(fade);
        return value == null ? 1f : Math.max(0f, Math.min(1f, value));
    }

    /**
     * Looks up a public static no-arg method returning Float through the client's class loader
     * without initializing the class; any lookup or linkage failure yields null, which leaves
     * opacity() at 1.
     */
    private static MethodHandle okZoomerFade(Host host) throws ReflectiveOperationException {
        try {
            Class<?> zoom = Class.forName("page.langeweile.ok_zoomer.utils.ZoomUtils", false, host.clientClass().getClassLoader());
            return MethodHandles.publicLookup().findStatic(zoom, "getFadeModifier",
                    MethodType.methodType(Float.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public void bind(Host host, MemberBindings bindings, Supplier<?> localPlayer,
                     Frames frames, Supplier<RenderBackend> backend, List<HookSpec> out) {
        try {
            if (host.releaseId().equals("26.3") || host.releaseId().equals("26.4"))
                fade = okZoomerFade(host);
            MethodHandle deltaMovement = bindings.bind("net/minecraft/world/entity/Entity#getDeltaMovement()"
                    + "Lnet/minecraft/world/phys/Vec3;", MemberBindings.Kind.VIRTUAL);
            MethodHandle vx = bindings.bind("net/minecraft/world/phys/Vec3#x", MemberBindings.Kind.GET);
            MethodHandle vz = bindings.bind("net/minecraft/world/phys/Vec3#z", MemberBindings.Kind.GET);
            out.add(new HookSpec(EVENT, method(host.releaseId()), HookSpec.Site.RETICLE, 5,
                    List.of(), false, (s, args) -> {
                // The volatile renderer is read once, so the whole call uses one instance even if
                // setRenderer() runs meanwhile; with none set the hook does nothing.
                Renderer current = renderer;
                if (current == null) return;
                int style = (Integer) args[1];
                if (style == ENABLED) { args[2] = true; return; }
                Object player = localPlayer.get();
                if (player == null) return;
                boolean moving = moving(player, deltaMovement, vx, vz);
                RenderBackend render = backend.get();
                // A one-element array carries the draw result out of the frame lambda, which
                // cannot assign a local; args[2] is set afterwards only if the renderer reported
                // drawing.
                boolean[] drawn = {false};
                frames.withFrame(args[0], 0f, frame -> {
                    Canvas canvas = render.begin(frame);
                    try {
                        drawn[0] = current.draw(canvas, frame, style == THIRD_PERSON, moving);
                    } finally {
                        render.end(canvas);
                    }
                });
                if (drawn[0]) args[2] = true;
            }));
        } catch (UnresolvedSymbolException | ReflectiveOperationException | LinkageError e) {
            host.log("Custom Crosshair unavailable", e);
        }
    }

    /**
     * Counts the player as moving when the squared horizontal speed exceeds 0.001: dx 0.03 and dz
     * 0.02 give 0.0013 and count, while dx 0.02 and dz 0.02 give 0.0008 and do not. Unchecked
     * exceptions pass through unchanged; other throwables from invoke are wrapped in
     * IllegalStateException.
     */
    private static boolean moving(Object player, MethodHandle deltaMovement, MethodHandle x, MethodHandle z) {
        try {
            Object delta = deltaMovement.invoke(player);
            double dx = (double) x.invoke(delta), dz = (double) z.invoke(delta);
            return dx * dx + dz * dz > 0.001;
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable thrown) {
            throw new IllegalStateException("Cannot read player velocity", thrown);
        }
    }
}
