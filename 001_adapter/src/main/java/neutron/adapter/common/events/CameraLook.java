/*
 * Drives a front-view and orbiting third-person camera by installing hooks that rewrite arguments
 * of the camera type, camera alignment and entity turn calls. Hook callbacks read shared mutable
 * state: orbit and snap flags, orbit angles, a mirrored flag and a turn handler. Those fields are
 * set through the FrontViewAccess and OrbitCameraAccess methods. A session token tied to the
 * current world and focused player gates everything, and any change of world or player clears the
 * flags. Stack walks confine the camera-type override to the render or update path and the turn
 * override to mouse input.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.FrontViewAccess;
import neutron.spi.port.OrbitCameraAccess;

public final class CameraLook implements FrontViewAccess, OrbitCameraAccess {
    static final String CLIENT = "net/minecraft/client/";
    static final String ENTITY = "net/minecraft/world/entity/Entity#";
    static final String MODE = CLIENT + "Options#getCameraType()"
            + "Lnet/minecraft/client/CameraType;";

    /**
     * One walker serves both stack-checking hooks; it keeps class references so frames expose
     * method descriptors.
     */
    private final StackWalker stack = StackWalker.getInstance(
            StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private final Object client;
    private final Supplier<Object> player;
    private final Supplier<Object> level;
    private final BooleanSupplier screenOpen;
    private final MethodHandle focused;
    private final MethodHandle yaw;
    private final MethodHandle pitch;
    private final Object rear;
    private final Object front;
    private final String renderer;
    private final String mouseOwner;
    private final String mouseTurn;
    private final String renderMethod;
    private final String renderDescriptor;
    private final String updateMethod;
    private final String updateDescriptor;
    private final boolean extraction;

    /**
     * Session state: actor and world are the last seen player and level, and token is a fresh
     * object per session, so holders can detect a change by identity.
     */
    private Object actor;
    private Object world;
    private Object token;
    private boolean orbit;
    private boolean mirrored;
    private boolean snap;
    private float orbitYaw;
    private float orbitPitch;
    private TurnHandler handler;

    private CameraLook(Host host, NameResolver names, MemberBindings members,
                       Object client, Supplier<Object> player, Supplier<Object> level,
                       BooleanSupplier screenOpen) {
        this.client = client;
        this.player = player;
        this.level = level;
        focused = members.bind(CLIENT + "Minecraft#isWindowActive()Z",
                MemberBindings.Kind.VIRTUAL);
        this.screenOpen = screenOpen;
        yaw = members.bind(ENTITY + "getYRot()F", MemberBindings.Kind.VIRTUAL);
        pitch = members.bind(ENTITY + "getXRot()F", MemberBindings.Kind.VIRTUAL);
        rear = MemberBindings.call(members.bind(CLIENT + "CameraType#THIRD_PERSON_BACK",
                MemberBindings.Kind.GET_STATIC));
        front = MemberBindings.call(members.bind(CLIENT + "CameraType#THIRD_PERSON_FRONT",
                MemberBindings.Kind.GET_STATIC));
        var release = host.releaseId();
        // On 1.20.1 turnPlayer takes no arguments; later releases take a double.
        var mouse = CLIENT + "MouseHandler#turnPlayer("
                + (release.equals("1.20.1") ? "" : "D") + ")V";
        // Stack frames report class names with dots, so the resolved internal name is converted to
        // match them.
        mouseOwner = names.owner(mouse).replace('/', '.');
        mouseTurn = names.memberName(mouse);
        var render = CLIENT + "renderer/GameRenderer#render"
                + (release.equals("1.20.1") ? "(FJZ)V"
                : release.equals("26.3") || release.equals("26.4")
                ? "()V" : "(Lnet/minecraft/client/DeltaTracker;Z)V");
        renderer = names.owner(render).replace('/', '.');
        renderMethod = names.memberName(render);
        renderDescriptor = names.descriptor(render);
        // On 26.x releases a frame named "extract" in the renderer also counts as the render path.
        extraction = release.startsWith("26.");
        var update = cameraUpdate(release);
        // Both are null before 26.x; the hook tests getMethodName().equals(updateMethod) first,
        // which is false for null, so updateDescriptor is never dereferenced.
        updateMethod = update == null ? null : names.memberName(update);
        updateDescriptor = update == null ? null : names.descriptor(update);
    }

    /**
     * Hook specs are added only when every symbol resolves; otherwise the failure is logged and
     * null returned, so callers must treat the feature as absent.
     */
    public static CameraLook bind(Host host, NameResolver names, MemberBindings members,
                                  Object client, Supplier<Object> player,
                                  Supplier<Object> level, BooleanSupplier screenOpen,
                                  List<HookSpec> specs) {
        try {
            var look = new CameraLook(host, names, members, client, player, level, screenOpen);
            specs.addAll(look.hooks(host.releaseId()));
            return look;
        } catch (UnresolvedSymbolException failure) {
            host.log("Camera look unavailable", failure);
            return null;
        }
    }

    /**
     * For example "26.1" gives "update(Lnet/minecraft/client/DeltaTracker;Z)V", while "26.2" to
     * "26.4" drop the boolean.
     */
    static String cameraUpdate(String release) {
        if (!release.startsWith("26.")) return null;
        return CLIENT + "renderer/GameRenderer#update(Lnet/minecraft/client/DeltaTracker;"
                + (Set.of("26.2", "26.3", "26.4").contains(release) ? ")V" : "Z)V");
    }

    static String alignment(String release) {
        // 26.x aligns through alignWithEntity; older releases hook Camera#setup, whose level
        // parameter is Level on 1.21.11 and BlockGetter otherwise.
        if (release.startsWith("26.")) return CLIENT + "Camera#alignWithEntity(F)V"; var world = release.equals("1.21.11") ? "Level" : "BlockGetter"; return CLIENT + "Camera#setup(Lnet/minecraft/world/level/" + world + ";Lnet/minecraft/world/entity/Entity;ZZF)V";
    }

    private List<HookSpec> hooks(String release) {
        var count = release.equals("1.20.1") ? 1 : 2;
        return List.of(
                new HookSpec("look-perspective", MODE, HookSpec.Site.LOOK_MODE, 1,
                        List.of(), false, (events, args) -> {
                    if (!activeView() || !stack.walk(frames -> frames.anyMatch(frame ->
                            renderer.equals(frame.getClassName())
                                    && (renderMethod.equals(frame.getMethodName())
                                    && renderDescriptor.equals(frame.getDescriptor())
                                    || frame.getMethodName().equals(updateMethod)
                                    && updateDescriptor.equals(frame.getDescriptor())
                                    || extraction && "extract".equals(frame.getMethodName())))))
                        return;
                    // The rear type is forced for a plain orbit, and the front type for snap or a
                    // mirrored orbit.
                    args[0] = !snap && !mirrored ? rear : front;
                }),
                new HookSpec("look-yaw", alignment(release),
                        HookSpec.Site.LOOK_YAW, count, List.of(), false, (events, args) -> {
                    if (!activeView() || !orbit) return;
                    args[0] = orbitYaw;
                }),
                new HookSpec("look-pitch", alignment(release),
                        HookSpec.Site.LOOK_PITCH, count, List.of(), false, (events, args) -> {
                    if (!activeView() || !orbit) return;
                    args[0] = orbitPitch;
                }),
                new HookSpec("look-turn", ENTITY + "turn(DD)V", HookSpec.Site.LOOK_TURN,
                        1, List.of(), false, (events, args) -> {
                    // Only turns of the current player coming from the mouse handler's turn method
                    // are redirected; the 0.15 factor scales raw deltas, so 10.0 becomes 1.5f
                    // before reaching the handler.
                    if (handler == null || args[1] != player.get()
                            || !stack.walk(frames -> frames.anyMatch(frame ->
                            mouseOwner.equals(frame.getClassName())
                                    && mouseTurn.equals(frame.getMethodName()))))
                        return;
                    args[0] = handler.turn(
                            (float) ((double) args[2] * 0.15),
                            (float) ((double) args[3] * 0.15));
                }));
    }

    /**
     * The first check skips the client calls when nothing is active; focusedSession may clear both
     * flags on a session change, so they are read again.
     */
    private boolean activeView() {
        if (!orbit && !snap) return false;
        focusedSession();
        return orbit || snap;
    }

    /**
     * Front view needs the perspective, tick and key hooks; orbit also needs the turn, yaw and
     * pitch hooks.
     */
    public boolean provides(Class<?> port, HookInstaller hooks) {
        if (port != FrontViewAccess.class && port != OrbitCameraAccess.class) return false;
        return hooks.active("look-perspective") && hooks.active("tick")
                && hooks.active("key") && (port == FrontViewAccess.class
                || hooks.active("look-turn") && hooks.active("look-yaw")
                && hooks.active("look-pitch"));
    }

    /**
     * A player counts only with a level loaded, the window focused and no screen open. Any change,
     * including focus loss, starts a new token and cancels orbit and snap.
     */
    public Object focusedSession() {
        var nextWorld = level.get();
        var nextActor = nextWorld != null
                && (boolean) MemberBindings.call(focused, client) && !screenOpen.getAsBoolean()
                ? player.get() : null;
        if (nextWorld != world || nextActor != actor) {
            world = nextWorld;
            actor = nextActor;
            token = actor == null ? null : new Object();
            snap = false;
            orbit = false;
        }
        return token;
    }

    /**
     * While orbiting the session is held, so no other user is offered it.
     */
    public Object availableSession() {
        var current = focusedSession();
        return orbit ? null : current;
    }

    /**
     * Reads the actor captured by the most recent focusedSession call.
     */
    public float playerYaw() {
        return (float) MemberBindings.call(yaw, actor);
    }

    public float playerPitch() {
        return (float) MemberBindings.call(pitch, actor);
    }

    /**
     * Ignored without a session; starting an orbit ends any front snap.
     */
    public void setOrbit(float yaw, float pitch, boolean frontView) {
        if (focusedSession() == null) return;
        orbitYaw = yaw;
        orbitPitch = pitch;
        mirrored = frontView;
        snap = false;
        orbit = true;
    }

    /**
     * Angles and the mirrored flag are left as they were; the next setOrbit overwrites them.
     */
    public void clearOrbit() {
        orbit = false;
    }

    public void setTurnHandler(TurnHandler next) {
        handler = next;
    }

    public void front(boolean held) {
        // Snap holds only while the key is held and no orbit owns the session.
        snap = held && availableSession() != null;
    }
}
