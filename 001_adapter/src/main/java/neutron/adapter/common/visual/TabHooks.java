/*
 * Tab list styling. TabPatch rewrites the player tab overlay so its header and footer, background
 * fills, head column, head flag, ping icon and the whole overlay pass through neutron.bridge.TabRelay
 * under this instance's token; setStyle publishes the six hook handles there and null withdraws
 * them. The hooks apply the caller's Style: hidden sections become null, fills and the head flag
 * are filtered, the ping is drawn as a number through TabPingFont (its column widened to fit), and
 * a scale other than 1 draws the overlay again inside a scaled pose, with the re-entered drawing
 * left to the game.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.TabStyleAccess;

final class TabHooks implements TabStyleAccess {
    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle[] hooks;
    /** Null when the session gave no font; the ping icon then stays the game's. */
    private final TabPingFont font;
    private final MethodHandle latency, overlay, pose, push, pop, scale;
    /** True only on 1.20.1 and 1.21.4, whose GUI pose is a 3D PoseStack. */
    private final boolean poseStack;
    private volatile Style style;
    /** Set while the scaled overlay is drawn again, so that inner drawing is the game's. */
    private boolean drawing;
    private boolean closed;

    TabHooks(Host host, NameResolver names, TabPingFont font) throws ReflectiveOperationException, IOException {
        this.font = font;
        String release = host.releaseId();
        MemberBindings bindings = new MemberBindings(host, names);
        publish = VisualInstallation.relay(host, TabPatch.RELAY).getMethod("bind", long.class, MethodHandle[].class);
        latency = bindings.bind(TabPatch.INFO + "#getLatency()I", MemberBindings.Kind.VIRTUAL);
        overlay = bindings.bind(TabPatch.overlay(release), MemberBindings.Kind.VIRTUAL);
        poseStack = release.equals("1.20.1") || release.equals("1.21.4");
        String stack = "com/mojang/blaze3d/vertex/PoseStack";
        pose = bindings.bind(TabPatch.graphics(release) + "#pose()L"
                + (poseStack ? stack : "org/joml/Matrix3x2fStack") + ";", MemberBindings.Kind.VIRTUAL);
        if (poseStack) {
            push = bindings.bind(stack + "#pushPose()V", MemberBindings.Kind.VIRTUAL);
            pop = bindings.bind(stack + "#popPose()V", MemberBindings.Kind.VIRTUAL);
            scale = bindings.bind(stack + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        } else {
            // The 2D matrix stack is a library class, looked up by its public methods.
            Class<?> matrix = pose.type().returnType();
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            push = lookup.unreflect(matrix.getMethod("pushMatrix"));
            pop = lookup.unreflect(matrix.getMethod("popMatrix"));
            scale = lookup.unreflect(matrix.getMethod("scale", float.class, float.class));
        }
        MethodHandles.Lookup own = MethodHandles.lookup();
        hooks = new MethodHandle[] {
            own.findVirtual(TabHooks.class, "section",
                    MethodType.methodType(Object.class, Object.class, boolean.class)),
            own.findVirtual(TabHooks.class, "background", MethodType.methodType(int.class, int.class)),
            own.findVirtual(TabHooks.class, "width", MethodType.methodType(int.class, int.class, List.class)),
            own.findVirtual(TabHooks.class, "heads", MethodType.methodType(boolean.class, boolean.class)),
            own.findVirtual(TabHooks.class, "ping", MethodType.methodType(boolean.class, Object.class, int.class,
                    int.class, int.class, Object.class)),
            own.findVirtual(TabHooks.class, "scaled", MethodType.methodType(boolean.class, Object.class,
                    Object.class, int.class, Object.class, Object.class))
        };
        for (int i = 0; i < hooks.length; i++) hooks[i] = hooks[i].bindTo(this);
        // The TAB patch carries the release as its operand, since TabPatch derives its names from it.
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token, List.of(
                new VisualPatch(VisualSession.Feature.TAB, TabPatch.overlay(release), VisualPatch.Kind.TAB,
                        release, null, 0, 1)));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    boolean available() {
        return !closed && installation.failure == null;
    }

    @Override
    public void setStyle(Style next) {
        if (closed && next != null) throw new IllegalStateException("Tab hooks closed");
        style = next;
        try {
            publish.invoke(null, token, next == null ? null : hooks);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Tab relay", failure);
        }
    }

    private Object section(Object vanilla, boolean header) {
        Style current = style;
        return current == null || (header ? current.header() : current.footer()) ? vanilla : null;
    }

    private int background(int color) {
        Style current = style;
        return current == null ? color : current.background(color);
    }

    /** The ping column is widened to the widest number shown, plus the game's gap. */
    private int width(int width, List<?> players) {
        if (!numeric()) return width;
        int widest = width;
        for (Object player : players)
            widest = Math.max(widest, font.width((int) MemberBindings.call(latency, player)) + 3);
        return widest;
    }

    private boolean heads(boolean visible) {
        Style current = style;
        return current == null ? visible : current.heads(visible);
    }

    private boolean ping(Object graphics, int width, int x, int y, Object info) {
        return numeric() && font.draw(graphics, width, x, y, (int) MemberBindings.call(latency, info));
    }

    private boolean numeric() {
        Style current = style;
        return font != null && current != null && current.numericPing();
    }

    /**
     * Draws the overlay again in a pose scaled by the style's factor, with the screen width
     * divided by it so the list stays centred; the pose is popped even when drawing fails.
     */
    private boolean scaled(Object tab, Object graphics, int width, Object scoreboard, Object objective) {
        Style current = style;
        float factor = current == null || drawing ? 1F : current.scale();
        if (factor == 1F || !(factor > 0F)) return false;
        Object stack = MemberBindings.call(pose, graphics);
        drawing = true;
        MemberBindings.call(push, stack);
        try {
            if (poseStack) MemberBindings.call(scale, stack, factor, factor, 1F);
            else MemberBindings.call(scale, stack, factor, factor);
            MemberBindings.call(overlay, tab, graphics, Math.round(width / factor), scoreboard, objective);
        } finally {
            MemberBindings.call(pop, stack);
            drawing = false;
        }
        return true;
    }

    /** Withdraws the style before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setStyle(null);
        closed = true;
        installation.restore();
    }
}
