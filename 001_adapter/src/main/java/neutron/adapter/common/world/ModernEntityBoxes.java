/*
 * Collects, for each rendered frame, the entities the game draws and turns them into interpolated
 * hitboxes and look rays for a registered listener. Hooks on the level render or extract method
 * start a frame by reading the camera. A hook on each per-entity draw records the entity and its
 * partial tick. finish then hands the listener a Snapshot that walks those records through the
 * reflective handles bound in the constructor. All frame state lives in samples, viewer and
 * firstPersonTarget, which reset clears at the start and end of every frame and whenever the
 * listener changes; the methods that touch it are synchronized on the instance.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.EntityBoxesAccess;

public final class ModernEntityBoxes implements EntityBoxesAccess {
    /**
     * Hook names, which available checks; FINISH is registered only on releases that are not
     * buffered.
     */
    private static final String START = "entityBoxesStart";
    private static final String ENTITY_DRAW = "entityBoxesDraw";
    private static final String FINISH = "entityBoxesFinish";
    private static final String CLIENT = "net/minecraft/client/";
    private static final String RENDER = "net/minecraft/client/renderer/";
    private static final String ENTITY = "net/minecraft/world/entity/";
    private static final String PHYS = "net/minecraft/world/phys/";
    /**
     * The JVM type descriptor of Vec3, used when building the method signatures below.
     */
    private static final String VECTOR = "L" + PHYS + "Vec3;";
    private static final String CAMERA = "L" + CLIENT + "Camera;";
    private static final String DELTA = "L" + CLIENT + "DeltaTracker;";

    /**
     * One recorded draw: the entity and the partial tick it was drawn with, kept so visit can
     * interpolate later without reading the tick again.
     */
    private record Sample(Object entity, float partial) {}

    private final Object minecraft;
    private final Class<?> playerType;
    private final Class<?> mobType;
    private final Class<?> itemType;
    private final MethodHandle localPlayer;
    private final MethodHandle cameraEntity;
    private final MethodHandle detached;
    private final MethodHandle position;
    private final MethodHandle interpolated;
    private final MethodHandle bounds;
    private final MethodHandle invisible;
    private final MethodHandle eyeHeight;
    private final MethodHandle direction;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle z;
    private final MethodHandle minX;
    private final MethodHandle minY;
    private final MethodHandle minZ;
    private final MethodHandle maxX;
    private final MethodHandle maxY;
    private final MethodHandle maxZ;
    /**
     * True on releases 1.20.1 and 1.21.4, which draw entities through renderEntity; other releases
     * extract entity render state instead. This choice changes the bound camera accessor, the
     * per-entity hook and whether a separate FINISH hook exists.
     */
    private final boolean buffered;

    /**
     * Entities captured during the current frame, in draw order; reset clears them, so they live
     * only from begin to finish.
     */
    private final List<Sample> samples = new ArrayList<>();
    /**
     * Local player captured by begin; while it is null, capture drops every entity, so a frame
     * without a listener, camera or camera entity records nothing.
     */
    private Object viewer;
    /**
     * Camera subject in first person, which capture excludes so the viewer's own box is not
     * reported.
     */
    private Object firstPersonTarget;
    private Consumer<Snapshot> listener;

    /**
     * Returns null and logs instead of throwing when any type or member cannot be resolved on this
     * release, so callers must handle a missing feature.
     */
    public static ModernEntityBoxes bind(
            Host host,
            MemberBindings bindings,
            Object minecraft,
            List<HookSpec> hooks) {
        try {
            String release = host.releaseId();
            ModernEntityBoxes boxes = new ModernEntityBoxes(release, bindings, minecraft);
            boxes.addHooks(release, hooks);
            return boxes;
        } catch (UnresolvedSymbolException missing) {
            host.log("Entity hitboxes unavailable", missing);
            return null;
        }
    }

    ModernEntityBoxes(String release, MemberBindings bindings, Object minecraft) {
        this.minecraft = minecraft;
        buffered = release.equals("1.20.1") || release.equals("1.21.4");
        playerType = bindings.type(ENTITY + "player/Player");
        mobType = bindings.type(ENTITY + "Mob");
        itemType = bindings.type(ENTITY + "item/ItemEntity");
        localPlayer = bindings.bind(CLIENT + "Minecraft#player", MemberBindings.Kind.GET);
        // The camera's subject accessor is named getEntity on buffered releases and entity
        // elsewhere.
        cameraEntity = bindings.bind(
                CLIENT + "Camera#" + (buffered ? "getEntity" : "entity") + "()L" + ENTITY + "Entity;",
                MemberBindings.Kind.VIRTUAL);
        detached = bindings.bind(CLIENT + "Camera#isDetached()Z", MemberBindings.Kind.VIRTUAL);
        var entity = ENTITY + "Entity#";
        position = bindings.bind(entity + "position()" + VECTOR, MemberBindings.Kind.VIRTUAL);
        interpolated = bindings.bind(
                entity + "getPosition(F)" + VECTOR, MemberBindings.Kind.VIRTUAL);
        bounds = bindings.bind(entity + "getBoundingBox()L" + PHYS + "AABB;", MemberBindings.Kind.VIRTUAL);
        invisible = bindings.bind(
                entity + "isInvisibleTo(L" + ENTITY + "player/Player;)Z", MemberBindings.Kind.VIRTUAL);
        eyeHeight = bindings.bind(entity + "getEyeHeight()F", MemberBindings.Kind.VIRTUAL);
        direction = bindings.bind(
                entity + "getViewVector(F)" + VECTOR, MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(PHYS + "Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind(PHYS + "Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind(PHYS + "Vec3#z", MemberBindings.Kind.GET);
        minX = bindings.bind(PHYS + "AABB#minX", MemberBindings.Kind.GET);
        minY = bindings.bind(PHYS + "AABB#minY", MemberBindings.Kind.GET);
        minZ = bindings.bind(PHYS + "AABB#minZ", MemberBindings.Kind.GET);
        maxX = bindings.bind(PHYS + "AABB#maxX", MemberBindings.Kind.GET);
        maxY = bindings.bind(PHYS + "AABB#maxY", MemberBindings.Kind.GET);
        maxZ = bindings.bind(PHYS + "AABB#maxZ", MemberBindings.Kind.GET);
    }

    @Override
    public boolean available(HookInstaller hooks) {
        return hooks.active(START)
                && hooks.active(ENTITY_DRAW)
                && (buffered || hooks.active(FINISH));
    }

    /**
     * Picks the per-release method that brackets entity drawing and registers hooks on it; inputs
     * gives the argument position of the Camera, so the START callback always receives it as
     * args[0].
     */
    void addHooks(String release, List<HookSpec> hooks) {
        String symbol;
        List<Integer> inputs;
        if (release.equals("1.20.1")) {
            symbol = RENDER + "LevelRenderer#renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "FJZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;"
                    + "Lnet/minecraft/client/renderer/LightTexture;Lorg/joml/Matrix4f;)V";
            // renderLevel(PoseStack, float, long, boolean, Camera, ...) puts the Camera at index
            // 4.
            inputs = List.of(4);
        } else if (release.equals("1.21.4")) {
            symbol = RENDER + "LevelRenderer#renderLevel(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;"
                    + DELTA + "ZLnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/GameRenderer;"
                    + "Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V";
            // Here the Camera follows the allocator, the DeltaTracker and a boolean, so it sits at
            // index 3.
            inputs = List.of(3);
        } else {
            // Remaining releases hook extractVisibleEntities, whose first argument is the Camera;
            // 26.2, 26.3 and 26.4 keep it on LevelExtractor and others on LevelRenderer, and
            // 1.21.11 uses a different package for LevelRenderState.
            var owner = release.equals("26.2")
                    || release.equals("26.3")
                    || release.equals("26.4")
                    ? "extract/LevelExtractor"
                    : "LevelRenderer";
            var state = release.equals("1.21.11") ? "state/" : "state/level/";
            symbol = RENDER + owner + "#extractVisibleEntities(" + CAMERA
                    + "Lnet/minecraft/client/renderer/culling/Frustum;" + DELTA
                    + "L" + RENDER + state + "LevelRenderState;)V";
            inputs = List.of(0);
        }
        hooks.add(new HookSpec(START, symbol, HookSpec.Site.ENTRY, 1, inputs, false,
                (events, args) -> begin(args[0])));
        // Class part of the symbol, before '#'; the per-entity method is looked up on that same
        // class.
        var owner = symbol.substring(0, symbol.indexOf('#'));
        var draw = buffered
                ? "#renderEntity(L" + ENTITY + "Entity;DDDFLcom/mojang/blaze3d/vertex/PoseStack;"
                        + "Lnet/minecraft/client/renderer/MultiBufferSource;)V"
                : "#extractEntity(L" + ENTITY + "Entity;F)Lnet/minecraft/client/renderer/entity/state/"
                        + "EntityRenderState;";
        // Argument 0 is the entity in both forms; the partial tick is argument 4 of renderEntity,
        // after the three doubles, and argument 1 of extractEntity.
        hooks.add(new HookSpec(ENTITY_DRAW, owner + draw, HookSpec.Site.ENTRY, 1,
                List.of(0, buffered ? 4 : 1), false,
                (events, args) -> capture(args[0], (float) args[1])));
        // Only the extract path gets an end-of-method hook that calls finish; on buffered releases
        // finish is not hooked here.
        if (!buffered) {
            hooks.add(new HookSpec(FINISH, symbol, HookSpec.Site.NORMAL_RETURNS, 1, List.of(), false,
                    (events, args) -> finish()));
        }
    }

    @Override
    public synchronized void setListener(Consumer<Snapshot> listener) {
        this.listener = listener;
        reset();
    }

    private void reset() {
        samples.clear();
        firstPersonTarget = null;
        viewer = null;
    }

    /**
     * Runs at entry of the frame method; reset comes first so a frame whose finish never ran
     * cannot leak its samples into this one.
     */
    private synchronized void begin(Object camera) {
        reset();
        if (listener == null || camera == null) return;
        try {
            Object target = cameraEntity.invoke(camera);
            if (target == null) return;
            // A detached camera leaves the subject on screen; otherwise first person drops it.
            if (!(boolean) detached.invoke(camera)) firstPersonTarget = target;
            // viewer is set last, so any early return above leaves it null and disables capture
            // for the frame.
            viewer = localPlayer.invoke(minecraft);
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable failure) {
            throw new IllegalStateException("Could not sample the camera", failure);
        }
    }

    private synchronized void capture(Object entity, float partial) {
        // Skips everything when begin found no viewer, and skips the first-person subject, matched
        // by identity.
        if (viewer == null || entity == firstPersonTarget) return;
        samples.add(new Sample(entity, partial));
    }

    @Override
    public synchronized void finish() {
        if (listener == null) return;
        try {
            listener.accept((players, mobs, items, look, visitor) -> {
                try {
                    for (Sample sample : samples) {
                        visit(sample, players, mobs, items, look, visitor);
                    }
                } catch (RuntimeException | Error error) {
                    throw error;
                } catch (Throwable failure) {
                    throw new IllegalStateException("Could not sample entity bounds", failure);
                }
            });
        } finally {
            reset();
        }
    }

    /**
     * Reports one sample: a box for every included entity and, when look is set, an eye-level view
     * ray for players and mobs. Players follow the players flag, other mobs follow the mobs flag,
     * and anything else is included only if items is set and it is an ItemEntity.
     */
    private void visit(
            Sample sample,
            boolean players,
            boolean mobs,
            boolean items,
            boolean look,
            Visitor visitor) throws Throwable {
        Object candidate = sample.entity();
        float partial = sample.partial();
        boolean player = playerType.isInstance(candidate);
        boolean mob = mobType.isInstance(candidate);
        // An entity that is both a Player and a Mob follows the players flag alone, since the
        // player test comes first.
        boolean included = player
                ? players
                : mob
                        ? mobs
                        : items && itemType.isInstance(candidate);
        // Entities the local player cannot see are dropped before any geometry is read.
        if (!included || (boolean) invisible.invoke(candidate, viewer)) return;

        var at = interpolated.invoke(candidate, partial);
        var now = position.invoke(candidate);
        double px = (double) x.invoke(at);
        double py = (double) y.invoke(at);
        double pz = (double) z.invoke(at);
        // Shift the current bounding box to the interpolated position.
        double dx = px - (double) x.invoke(now);
        double dy = py - (double) y.invoke(now);
        double dz = pz - (double) z.invoke(now);
        // Example: current x is 10.0 and the interpolated x is 9.7, so dx is -0.3 and a box
        // spanning 9.7 to 10.3 is reported as 9.4 to 10.0.
        var box = bounds.invoke(candidate);
        visitor.box(
                (double) minX.invoke(box) + dx,
                (double) minY.invoke(box) + dy,
                (double) minZ.invoke(box) + dz,
                (double) maxX.invoke(box) + dx,
                (double) maxY.invoke(box) + dy,
                (double) maxZ.invoke(box) + dz);
        // Item entities get a box but no look ray.
        if (!look || (!mob && !player)) return;
        var dir = direction.invoke(candidate, partial);
        // The ray starts at the interpolated feet position raised by the eye height, and its
        // direction is the view vector at the same partial tick.
        visitor.look(
                px,
                py + (float) eyeHeight.invoke(candidate),
                pz,
                (double) x.invoke(dir),
                (double) y.invoke(dir),
                (double) z.invoke(dir));
    }

}
