/*
 * Lets callers place text labels in the world, find what the crosshair points at, post a chat line
 * to the local player and play a UI chime, all through reflective handles to the game client.
 * refresh runs a registered draw callback; during that run each label call appends a painter
 * command to a recording, which then replaces the marker layer of the shared overlay. Chimes
 * started by ding are tracked in owned, so refresh can forget finished ones and clearing the
 * callback can stop the rest. Per-release differences are settled once in the constructor by
 * choosing which signature each handle binds.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.WorldMarkers;

public final class ModernMarkers implements WorldMarkers {
    /**
     * Key of the overlay layer this class writes; every refresh replaces it and clearing the
     * callback empties it.
     */
    private static final String LAYER = "neutron.markers";
    private final Object client;
    private final ModernWorldOverlay overlay;
    private final MarkerLabel painter;
    private final MethodHandle level;
    private final MethodHandle player;
    private final MethodHandle focus;
    private final MethodHandle hit;
    private final MethodHandle kind;
    private final MethodHandle blockKind;
    private final MethodHandle entityKind;
    private final MethodHandle hitEntity;
    private final MethodHandle entityWorld;
    private final MethodHandle invisible;
    private final MethodHandle location;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle z;
    private final MethodHandle literal;
    private final MethodHandle message;
    private final MethodHandle soundManager;
    private final MethodHandle pling;
    private final MethodHandle value;
    private final MethodHandle sound;
    private final MethodHandle play;
    private final MethodHandle active;
    private final MethodHandle stop;
    private final MethodHandle direction;
    private final MethodHandle stepX;
    private final MethodHandle stepY;
    private final MethodHandle stepZ;
    /**
     * Sound instances started by ding that may still be playing.
     */
    private final List<Object> owned = new ArrayList<>();
    /**
     * Callback that refresh runs; null means markers are off.
     */
    private Runnable draw;
    /**
     * Non-null only while refresh runs the callback, so label ignores calls made outside that
     * window.
     */
    private List<ModernWorldOverlay.Command> recording;

    /**
     * Returns null when there is no overlay, or when any member cannot be resolved on this
     * release, logging the latter case.
     */
    public static ModernMarkers bind(
            Host host, MemberBindings bindings, Object client, ModernWorldOverlay overlay) {
        if (overlay == null) return null;
        try {
            return new ModernMarkers(host.releaseId(), bindings, client, overlay);
        } catch (UnresolvedSymbolException missing) {
            host.log("World markers unavailable", missing);
            return null;
        }
    }

    ModernMarkers(
            String release,
            MemberBindings bindings,
            Object client,
            ModernWorldOverlay overlay) {
        this.client = client;
        this.overlay = overlay;
        // 1.20.1 and 1.21.4 take the buffered path, which here selects the label painter mode and
        // the void form of SoundManager#play.
        var buffered = release.equals("1.20.1") || release.equals("1.21.4");
        painter = new MarkerLabel(release, bindings, client, buffered);
        level = bindings.bind(
                "net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
        player = bindings.bind(
                "net/minecraft/client/Minecraft#player", MemberBindings.Kind.GET);
        focus = bindings.bind(
                "net/minecraft/client/Minecraft#isWindowActive()Z", MemberBindings.Kind.VIRTUAL);
        hit = bindings.bind(
                "net/minecraft/client/Minecraft#hitResult", MemberBindings.Kind.GET);
        kind = bindings.bind("net/minecraft/world/phys/HitResult#getType()"
                + "Lnet/minecraft/world/phys/HitResult$Type;", MemberBindings.Kind.VIRTUAL);
        blockKind = bindings.bind("net/minecraft/world/phys/HitResult$Type#BLOCK",
                MemberBindings.Kind.GET_STATIC);
        entityKind = bindings.bind("net/minecraft/world/phys/HitResult$Type#ENTITY",
                MemberBindings.Kind.GET_STATIC);
        hitEntity = bindings.bind("net/minecraft/world/phys/EntityHitResult#getEntity()"
                + "Lnet/minecraft/world/entity/Entity;", MemberBindings.Kind.VIRTUAL);
        entityWorld = bindings.bind("net/minecraft/world/entity/Entity#level()"
                + "Lnet/minecraft/world/level/Level;", MemberBindings.Kind.VIRTUAL);
        invisible = bindings.bind("net/minecraft/world/entity/Entity#isInvisibleTo(Lnet/"
                + "minecraft/world/entity/player/Player;)Z", MemberBindings.Kind.VIRTUAL);
        direction = bindings.bind("net/minecraft/world/phys/BlockHitResult#getDirection()"
                + "Lnet/minecraft/core/Direction;", MemberBindings.Kind.VIRTUAL);
        stepX = bindings.bind("net/minecraft/core/Direction#getStepX()I", MemberBindings.Kind.VIRTUAL);
        stepY = bindings.bind("net/minecraft/core/Direction#getStepY()I", MemberBindings.Kind.VIRTUAL);
        stepZ = bindings.bind("net/minecraft/core/Direction#getStepZ()I", MemberBindings.Kind.VIRTUAL);
        location = bindings.bind("net/minecraft/world/phys/HitResult#getLocation()"
                + "Lnet/minecraft/world/phys/Vec3;", MemberBindings.Kind.VIRTUAL);
        x = bindings.bind("net/minecraft/world/phys/Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind("net/minecraft/world/phys/Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind("net/minecraft/world/phys/Vec3#z", MemberBindings.Kind.GET);
        literal = bindings.bind("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)"
                + "Lnet/minecraft/network/chat/MutableComponent;", MemberBindings.Kind.STATIC);
        // Releases whose id starts with "1." send chat through displayClientMessage, which takes
        // an extra flag, and later ones through sendSystemMessage; localMessage tells the two
        // apart by handle arity.
        message = bindings.bind(
                release.startsWith("1.")
                        ? "net/minecraft/client/player/LocalPlayer#displayClientMessage("
                                + "Lnet/minecraft/network/chat/Component;Z)V"
                        : "net/minecraft/client/player/LocalPlayer#sendSystemMessage("
                                + "Lnet/minecraft/network/chat/Component;)V",
                MemberBindings.Kind.VIRTUAL);
        soundManager = bindings.bind("net/minecraft/client/Minecraft#getSoundManager()"
                + "Lnet/minecraft/client/sounds/SoundManager;", MemberBindings.Kind.VIRTUAL);
        pling = bindings.bind("net/minecraft/sounds/SoundEvents#NOTE_BLOCK_PLING",
                MemberBindings.Kind.GET_STATIC);
        // On 26.4 forUI takes the sound holder itself, so value stays null and ding passes the
        // holder unchanged; elsewhere Holder#value unwraps it to a SoundEvent.
        var holderSound = release.equals("26.4");
        value = holderSound ? null
                : bindings.bind("net/minecraft/core/Holder#value()Ljava/lang/Object;",
                        MemberBindings.Kind.VIRTUAL);
        sound = bindings.bind("net/minecraft/client/resources/sounds/SimpleSoundInstance#forUI(L"
                + (holderSound ? "net/minecraft/core/Holder" : "net/minecraft/sounds/SoundEvent")
                + ";FF)Lnet/minecraft/client/resources/sounds/SimpleSoundInstance;",
                MemberBindings.Kind.STATIC);
        play = bindings.bind(
                buffered
                        ? "net/minecraft/client/sounds/SoundManager#play(Lnet/minecraft/client/"
                                + "resources/sounds/SoundInstance;)V"
                        : "net/minecraft/client/sounds/SoundManager#play(Lnet/minecraft/client/"
                                + "resources/sounds/SoundInstance;)Lnet/minecraft/client/sounds/"
                                + "SoundEngine$PlayResult;",
                MemberBindings.Kind.VIRTUAL);
        active = bindings.bind("net/minecraft/client/sounds/SoundManager#isActive(Lnet/"
                        + "minecraft/client/resources/sounds/SoundInstance;)Z",
                MemberBindings.Kind.VIRTUAL);
        stop = bindings.bind("net/minecraft/client/sounds/SoundManager#stop(Lnet/minecraft/client/"
                        + "resources/sounds/SoundInstance;)V",
                MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public boolean available(HookInstaller hooks) {
        return hooks.active("worldOverlay")
                && hooks.active("key")
                && hooks.active("pointer")
                && hooks.active("tick");
    }

    /**
     * Runs a handle with boxed arguments; unchecked throwables pass through and checked ones
     * become IllegalStateException, so callers need no throws clause.
     */
    private static Object call(MethodHandle handle, Object... args) {
        try {
            return handle.invokeWithArguments(args);
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable failure) {
            throw new IllegalStateException("Marker binding failed", failure);
        }
    }

    @Override
    public Object world() {
        return call(level, client);
    }

    @Override
    public boolean focused() {
        return (boolean) call(focus, client);
    }

    @Override
    public Point target() {
        Object current = world();
        Object owner = call(player, client);
        Object result = call(hit, client);
        if (current == null || owner == null || result == null) return null;
        Object type = call(kind, result);
        // Enum constants are compared by identity against the static fields, which are read again
        // on each call.
        if (type == call(entityKind)) {
            Object entity = call(hitEntity, result);
            if (entity == null
                    || call(entityWorld, entity) != current
                    || (boolean) call(invisible, entity, owner)) return null;
        } else if (type != call(blockKind)) {
            return null;
        }
        Object point = call(location, result);
        if (point == null) return null;
        double px = (double) call(x, point);
        double py = (double) call(y, point);
        double pz = (double) call(z, point);
        // Entity hits carry no face, so the three-coordinate Point is used.
        if (type == call(entityKind)) return new Point(px, py, pz);
        // Block hits also carry the step of the face that was hit.
        Object face = call(direction, result);
        // Example: hitting the top face of a block gives steps 0, 1, 0.
        return new Point(px, py, pz,
                (int) call(stepX, face), (int) call(stepY, face), (int) call(stepZ, face));
    }

    @Override
    public void localMessage(String text) {
        Object owner = call(player, client);
        if (owner == null) return;
        Object component = call(literal, text);
        // Three parameters means the receiver, component and flag form bound for releases starting
        // with "1.", and the flag is passed as false; otherwise the two-parameter form is called.
        if (message.type().parameterCount() == 3) {
            call(message, owner, component, false);
        } else {
            call(message, owner, component);
        }
    }

    @Override
    public void ding(float volume) {
        Object holder = call(pling);
        Object instance = call(sound, value == null ? holder : call(value, holder), 1f, volume);
        call(play, call(soundManager, client), instance);
        owned.add(instance);
    }

    @Override
    public void onDraw(Runnable callback) {
        draw = callback;
        if (callback != null) return;
        overlay.clear(LAYER);
        if (owned.isEmpty()) return;
        Object manager = call(soundManager, client);
        for (Object instance : owned) call(stop, manager, instance);
        owned.clear();
    }

    @Override
    public void refresh() {
        if (draw == null) return;
        if (!owned.isEmpty()) {
            Object manager = call(soundManager, client);
            owned.removeIf(instance -> !(boolean) call(active, manager, instance));
        }
        Object current = world();
        recording = new ArrayList<>();
        try {
            // Without a world nothing is drawn and the layer is replaced with an empty recording.
            if (current != null) draw.run();
            // The layer is replaced even when the callback added nothing, so labels from earlier
            // refreshes do not linger.
            overlay.replace(LAYER, current, recording);
        } finally {
            recording = null;
        }
    }

    @Override
    public void label(
            double x, double y, double z, String text, int color, float scale, boolean shadow, int bg) {
        // Wraps the coordinates in a Point and records it like any other label.
        label(new Point(x, y, z), text, color, scale, shadow, bg);
    }

    @Override
    public void label(
            Point hit, String text, int color, float scale, boolean shadow, int bg) {
        // Outside refresh there is no recording, so the label is dropped without notice.
        if (recording == null) return;
        // Alpha below 4 counts as invisible: 0x03FFFFFF has alpha 3 and is dropped, while
        // 0x80FFFFFF has alpha 128 and is kept.
        if (color >>> 24 < 4) return;
        // Each newline starts a separate line, and the painter receives the lines as an array.
        var lines = text.split("\n");
        // Only a command is stored here; drawing happens later, when the overlay runs it with a
        // frame.
        recording.add(frame -> painter.draw(
                frame, hit, lines, color, scale, shadow, bg));
    }

}
