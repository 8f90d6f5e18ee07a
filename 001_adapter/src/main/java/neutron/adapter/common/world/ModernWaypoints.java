/*
 * Gives waypoint rendering read access to client state (world, player, focus, HUD visibility, the
 * singleplayer save folder) through method handles resolved per release, and projects world
 * positions onto the screen. The release string picks the member names: 26.2 to 26.4 read HUD
 * visibility through the Gui's Hud, while 1.20.1 and 1.21.4 route projection through a
 * BufferedWaypointProjection instead of the renderer's projectPointToScreen. Drawing works only
 * inside withHud, which sets the canvas and frame that canDraw, projects and label rely on.
 * Projection first rejects points behind or outside the view, then maps the rest to normalized
 * screen coordinates that label converts to pixels.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.WaypointAccess;

public final class ModernWaypoints implements WaypointAccess {

    public static final String PROJECTION_EVENT = "waypointProjection";

    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String CAMERA = "net/minecraft/client/Camera#";
    private static final String RENDERER = "net/minecraft/client/renderer/GameRenderer#";
    private static final String VEC = "net/minecraft/world/phys/Vec3";

    /**
     * Cosine of 12 degrees, about 0.978, used by inFront as the threshold for the narrow cone
     * around the view direction when near is requested.
     */
    static final double NEAR_COS = Math.cos(Math.toRadians(12));

    private final Object client;
    private final Supplier<?> world;
    private final Supplier<?> player;
    private final BooleanSupplier hidden;
    private final MethodHandle alive;
    private final MethodHandle focused;
    private final MethodHandle server;
    private final MethodHandle save;
    private final MethodHandle root;
    private final MethodHandle renderer;
    private final MethodHandle camera;
    private final MethodHandle cameraLevel;
    private final MethodHandle initialized;
    private final BufferedWaypointProjection buffered;
    private final MethodHandle position;
    private final MethodHandle yaw;
    private final MethodHandle pitch;
    private final MethodHandle project;
    private final MethodHandle newVector;
    private final MethodHandle vx;
    private final MethodHandle vy;
    private final MethodHandle vz;
    private Canvas canvas;
    private Frame frame;

    /**
     * Returns null rather than throwing when any member cannot be resolved, after logging the
     * cause, so callers must treat null as the feature being unavailable.
     */
    public static ModernWaypoints bind(Host host, MemberBindings b,
            Object client, Supplier<?> world, Supplier<?> player) {
        try {
            return new ModernWaypoints(
                    host.releaseId(), b, client, world, player);
        } catch (UnresolvedSymbolException missing) {
            host.log("Waypoints unavailable", missing);
            return null;
        }
    }

    /**
     * Every handle is bound eagerly here, so one unresolved symbol aborts the whole construction;
     * bind turns that into a null result.
     */
    ModernWaypoints(String release, MemberBindings b, Object client,
            Supplier<?> world, Supplier<?> player) {
        this.client = client;
        this.world = world;
        this.player = player;
        this.alive = b.bind(
                "net/minecraft/world/entity/Entity#isAlive()Z",
                MemberBindings.Kind.VIRTUAL);
        this.focused = b.bind("net/minecraft/client/Minecraft#isWindowActive()Z",
                MemberBindings.Kind.VIRTUAL);
        this.server = b.bind(
                "net/minecraft/client/Minecraft#getSingleplayerServer()" +
                        "Lnet/minecraft/client/server/IntegratedServer;",
                MemberBindings.Kind.VIRTUAL);
        this.save = b.bind(
                "net/minecraft/server/MinecraftServer#getWorldPath" +
                        "(Lnet/minecraft/world/level/storage/LevelResource;)" +
                        "Ljava/nio/file/Path;",
                MemberBindings.Kind.VIRTUAL);
        this.root = b.bind(
                "net/minecraft/world/level/storage/LevelResource#ROOT",
                MemberBindings.Kind.GET_STATIC);
        this.renderer = b.bind("net/minecraft/client/Minecraft#gameRenderer",
                MemberBindings.Kind.GET);
        // These releases expose a Gui.hud with isHidden(); every other release reads the
        // Options.hideGui field, and both paths are wrapped in the same BooleanSupplier so
        // hudHidden never branches.
        boolean newHud = release.equals("26.2") || release.equals("26.3")
                || release.equals("26.4");
        if (newHud) {
            MethodHandle gui = b.bind("net/minecraft/client/Minecraft#gui",
                    MemberBindings.Kind.GET);
            MethodHandle hud = b.bind("net/minecraft/client/gui/Gui#hud",
                    MemberBindings.Kind.GET);
            MethodHandle invisible = b.bind(
                    "net/minecraft/client/gui/Hud#isHidden()Z",
                    MemberBindings.Kind.VIRTUAL);
            this.hidden = () -> (Boolean) MemberBindings.call(
                    invisible, MemberBindings.call(hud,
                    MemberBindings.call(gui, client)));
        } else {
            MethodHandle options = b.bind("net/minecraft/client/Minecraft#options",
                    MemberBindings.Kind.GET);
            MethodHandle invisible = b.bind(
                    "net/minecraft/client/Options#hideGui",
                    MemberBindings.Kind.GET);
            this.hidden = () -> (Boolean) MemberBindings.call(
                    invisible, MemberBindings.call(options, client));
        }
        // The same release split also selects the camera accessor name, mainCamera versus
        // getMainCamera.
        this.camera = b.bind(RENDERER + (newHud ? "mainCamera"
                : "getMainCamera") + "()Lnet/minecraft/client/Camera;",
                MemberBindings.Kind.VIRTUAL);
        this.cameraLevel = b.bind(CAMERA + "level",
                MemberBindings.Kind.GET);
        this.initialized = b.bind(CAMERA + "isInitialized()Z",
                MemberBindings.Kind.VIRTUAL);
        // Releases 1.20.1 and 1.21.4 use the buffered projection; for them the yaw, pitch, project
        // and newVector handles stay null and are read only in project's non-buffered branch.
        boolean older = release.equals("1.20.1")
                || release.equals("1.21.4");
        this.buffered = older ? new BufferedWaypointProjection(
                release, b) : null;
        this.position = b.bind(CAMERA + (older ? "getPosition"
                : "position") + "()Lnet/minecraft/world/phys/Vec3;",
                MemberBindings.Kind.VIRTUAL);
        this.yaw = older ? null : b.bind(CAMERA + "yRot()F",
                MemberBindings.Kind.VIRTUAL);
        this.pitch = older ? null : b.bind(CAMERA + "xRot()F",
                MemberBindings.Kind.VIRTUAL);
        this.project = older ? null : b.bind(RENDERER
                + "projectPointToScreen(L" + VEC + ";)L" + VEC + ";",
                MemberBindings.Kind.VIRTUAL);
        this.newVector = older ? null : b.bind(VEC + "#<init>(DDD)V",
                MemberBindings.Kind.CONSTRUCTOR);
        this.vx = b.bind(VEC + "#x", MemberBindings.Kind.GET);
        this.vy = b.bind(VEC + "#y", MemberBindings.Kind.GET);
        this.vz = b.bind(VEC + "#z", MemberBindings.Kind.GET);
    }

    public Object world() {
        return world.get();
    }

    public Object player() {
        return player.get();
    }

    /**
     * The null check short-circuits so isAlive is never invoked on a missing player; player() is
     * read twice, so the supplier is queried twice.
     */
    public boolean alive() {
        return player() != null
                && (Boolean) MemberBindings.call(alive, player());
    }

    public boolean focused() {
        return (Boolean) MemberBindings.call(focused, client);
    }

    /**
     * Null when getSingleplayerServer returns null; otherwise the ROOT world path is made absolute
     * and normalized, so equal folders compare equal as Paths.
     */
    public Path saveDirectory() {
        Object local = MemberBindings.call(server, client);
        return local == null ? null : ((Path) MemberBindings.call(
                save, local, MemberBindings.call(root)))
                .toAbsolutePath().normalize();
    }

    /**
     * Saves the previous canvas and frame and restores them in finally, so nested calls get the
     * outer pair back and an exception from draw still leaves the state as it was.
     */
    public void withHud(Canvas canvas, Frame frame, Runnable draw) {
        var old = this.canvas;
        var oldFrame = this.frame;
        this.canvas = canvas;
        this.frame = frame;
        try {
            draw.run();
        } finally {
            this.canvas = old;
            this.frame = oldFrame;
        }
    }

    public boolean hudHidden() {
        return hidden.getAsBoolean();
    }

    /**
     * The frame is non-null only while withHud is running, so drawing outside a HUD pass is always
     * refused.
     */
    public boolean canDraw() {
        return frame != null && cameraReady();
    }

    /**
     * Ready only when a world and player exist, the HUD is shown, the camera is initialized, the
     * camera's level is the same instance as the current world, and, on buffered releases, the
     * buffered projection matches that level and camera.
     */
    boolean cameraReady() {
        Object level = world();
        if (level == null || player() == null || hudHidden())
            return false;
        Object view = MemberBindings.call(
                camera, MemberBindings.call(renderer, client));
        return (Boolean) MemberBindings.call(initialized, view)
                && MemberBindings.call(cameraLevel, view) == level
                && (buffered == null || buffered.matches(level, view));
    }

    /**
     * On buffered releases the eye comes from the buffered projection instead of a fresh read of
     * the camera position.
     */
    Object cameraPosition() {
        return buffered == null ? MemberBindings.call(position,
                MemberBindings.call(camera,
                MemberBindings.call(renderer, client)))
                : buffered.eye();
    }

    boolean onScreen(double x, double y, double z) {
        return project(x, y, z, false) != null;
    }

    /**
     * Hands the buffered projection the camera-level and position handles and returns the hook
     * spec it builds from them.
     */
    public HookSpec projectionHook() {
        return buffered.hook(cameraLevel, position);
    }

    /**
     * x and y are normalized screen coordinates in [-1, 1] with y pointing up; depth is the
     * distance along the view direction in world units.
     */
    record ScreenPoint(double x, double y, double depth) {
    }

    /**
     * Needs an active frame, so like canDraw it only succeeds inside withHud.
     */
    public boolean projects(double x, double y, double z, boolean near) {
        return frame != null && project(x, y, z, near) != null;
    }

    /**
     * Returns null when the point is behind the camera, outside the near cone (if requested) or
     * off screen; every handle call can throw Throwable, which failed converts.
     */
    ScreenPoint project(double x, double y, double z, boolean near) {
        try {
            Object gameRenderer = renderer.invoke(client);
            Object view = camera.invoke(gameRenderer);
            if (buffered != null) {
                if (!buffered.matches(world(), view))
                    return null;
                Object eye = buffered.eye();
                return buffered.project(
                        x - (double) vx.invoke(eye),
                        y - (double) vy.invoke(eye),
                        z - (double) vz.invoke(eye), near);
            }
            Object eye = position.invoke(view);
            double dx = x - (double) vx.invoke(eye);
            double dy = y - (double) vy.invoke(eye);
            double dz = z - (double) vz.invoke(eye);
            // The visibility test runs on the relative offset before asking the renderer to
            // project, so points behind the eye are never projected.
            double depth = depth(dx, dy, dz, (float) yaw.invoke(view),
                    (float) pitch.invoke(view));
            if (!inFront(dx, dy, dz, depth, near))
                return null;
            // The renderer takes the absolute world position, not the offset, wrapped in a new
            // Vec3.
            Object result = project.invoke(gameRenderer,
                    newVector.invoke(x, y, z));
            double sx = (double) vx.invoke(result);
            double sy = (double) vy.invoke(result);
            // Only results inside the [-1, 1] square are kept; for example sx = 1.2 lies off the
            // right edge and yields null.
            return Math.abs(sx) <= 1 && Math.abs(sy) <= 1
                    ? new ScreenPoint(sx, sy, depth) : null;
        } catch (Throwable failure) {
            throw failed(failure);
        }
    }

    /**
     * Static entry for callers that hold raw yaw and pitch instead of a precomputed depth.
     */
    static boolean inFront(double dx, double dy, double dz,
            float yaw, float pitch, boolean near) {
        return inFront(
                dx, dy, dz, depth(dx, dy, dz, yaw, pitch), near);
    }

    /**
     * Depth must exceed 0.05 to count as in front; with near, the point must also lie within 12
     * degrees of the view axis. Example: yaw 0, pitch 0, offset (3, 0, 10) gives depth 10 and
     * distance about 10.44, and 10 is less than 0.978 × 10.44 ≈ 10.21, so it fails (angle about
     * 16.7°).
     */
    private static boolean inFront(double dx, double dy, double dz,
            double depth, boolean near) {
        return depth > 0.05 && (!near || depth >= NEAR_COS
                * Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /**
     * Dot product of the offset with the unit forward vector (−sin yaw·cos pitch, −sin pitch, cos
     * yaw·cos pitch); at yaw 0 and pitch 0 it reduces to dz.
     */
    private static double depth(double dx, double dy, double dz,
            float yaw, float pitch) {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return (dz * Math.cos(yawRadians)
                - dx * Math.sin(yawRadians)) * Math.cos(pitchRadians)
                - dy * Math.sin(pitchRadians);
    }

    /**
     * Errors are rethrown at once, runtime exceptions are returned unchanged for the caller to
     * throw, and checked throwables are wrapped with the cause kept.
     */
    private static RuntimeException failed(Throwable failure) {
        if (failure instanceof Error error)
            throw error;
        if (failure instanceof RuntimeException runtimeFailure)
            return runtimeFailure;
        return new IllegalStateException(
                "Could not read client waypoint state", failure);
    }

    /**
     * Does nothing outside withHud or when the point does not project; otherwise centers the text
     * on the projected pixel, with padding, background, border and diamond icon placed around it.
     */
    public void label(double worldX, double worldY, double worldZ,
            String text, int rgb, float scale, boolean shadow,
            boolean background, boolean border, int padding,
            boolean icon, float iconScale) {
        if (frame == null)
            return;
        ScreenPoint screen = project(worldX, worldY, worldZ, false);
        if (screen == null)
            return;
        // Maps [-1, 1] to pixels, flipping y so +1 is the top row; sx = 0 on a 1920-pixel-wide
        // frame gives 960, and sy = 1 gives row 0.
        float centerX = (float) Math.round((1 + screen.x)
                * frame.pixelWidth() / 2);
        float centerY = (float) Math.round((1 - screen.y)
                * frame.pixelHeight() / 2);
        // Base size 14 scaled and rounded, never below 2; scale 0.1 gives round(1.4) = 1, which is
        // raised to 2.
        float size = Math.max(2,
                Math.round(14 * scale));
        float width = canvas.textWidth("medium", size, text);
        float height = canvas.lineHeight(
                "medium", size);
        float x = centerX - width / 2;
        float y = centerY - height / 2;
        float left = x - padding;
        float top = y - padding;
        float w = width + padding * 2;
        float h = height + padding * 2;
        if (background)
            canvas.rect(left, top, w, h, 0xC712161C);
        if (border) {
            // Four one-pixel strips drawn just outside the padded box, so the border never
            // overlaps the background.
            int color = 0xD9000000 | rgb;
            canvas.rect(left - 1, top - 1, w + 2, 1, color);
            canvas.rect(left - 1, top + h, w + 2, 1, color);
            canvas.rect(left - 1, top, 1, h, color);
            canvas.rect(left + w, top, 1, h, color);
        }
        if (icon) {
            int radius = Math.max(1,
                    Math.round(5 * iconScale));
            // A square of side radius·√2 rotated 45 degrees has half-diagonal equal to radius, so
            // the diamond's lower tip sits 3 pixels above the box; iconScale 1 gives radius 5 and
            // side about 7.07.
            float side = (float) (radius * Math.sqrt(2));
            canvas.pushTransform(centerX, top - radius - 3, 1, 1, 45);
            try {
                canvas.rect(-side / 2, -side / 2,
                        side, side, 0xFF000000 | rgb);
            } finally {
                canvas.popTransform();
            }
        }
        canvas.text("medium", size, text, x, y, 0xFFFFFFFF,
                -1, shadow ? 0xD0000000 : 0);
    }
}
