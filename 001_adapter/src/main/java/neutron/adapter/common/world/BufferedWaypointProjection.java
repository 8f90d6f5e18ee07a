/*
 * World-to-screen projection for the releases whose game renderer cannot project a point itself
 * (1.20.1 and 1.21.4). A hook at the entry of the level render buffers what that frame draws the
 * world with: the camera, its level and eye position, the view rotation and the projection
 * matrix, both copied as column-major float arrays. Waypoints drawn later in the same frame's HUD
 * pass project through that buffer: the offset from the eye is rotated into view space, where its
 * depth is the distance in front of the camera, and then projected to normalized screen
 * coordinates. matches tells whether the buffer belongs to the current level and camera.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;

final class BufferedWaypointProjection {
    private static final String RENDER = "net/minecraft/client/renderer/";

    private final boolean legacy;
    /** 1.20.1 passes a PoseStack, whose last pose holds the view rotation; null on 1.21.4. */
    private final MethodHandle last;
    private final MethodHandle pose;
    private Object camera;
    private Object level;
    private Object eye;
    private float[] view;
    private float[] projection;
    /** The matrix class whose get(float[]) copy method was looked up last. */
    private Class<?> matrixType;
    private Method copy;

    BufferedWaypointProjection(String release, MemberBindings bindings) {
        legacy = release.equals("1.20.1");
        last = legacy ? bindings.bind("com/mojang/blaze3d/vertex/PoseStack#last()"
                + "Lcom/mojang/blaze3d/vertex/PoseStack$Pose;", MemberBindings.Kind.VIRTUAL) : null;
        pose = legacy ? bindings.bind("com/mojang/blaze3d/vertex/PoseStack$Pose#pose()Lorg/joml/Matrix4f;",
                MemberBindings.Kind.VIRTUAL) : null;
    }

    /**
     * The hook that buffers each frame's projection. 1.20.1's renderLevel takes the PoseStack
     * first, the Camera fifth and the projection last; 1.21.4's takes the Camera fourth, then the
     * view rotation and the projection as its last two arguments.
     */
    HookSpec hook(MethodHandle cameraLevel, MethodHandle position) {
        String symbol = legacy
                ? RENDER + "LevelRenderer#renderLevel(Lcom/mojang/blaze3d/vertex/PoseStack;FJZ"
                        + "Lnet/minecraft/client/Camera;L" + RENDER + "GameRenderer;L" + RENDER
                        + "LightTexture;Lorg/joml/Matrix4f;)V"
                : RENDER + "LevelRenderer#renderLevel(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;"
                        + "Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/Camera;L" + RENDER
                        + "GameRenderer;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V";
        return new HookSpec(ModernWaypoints.PROJECTION_EVENT, symbol, HookSpec.Site.ENTRY, 1,
                legacy ? List.of(0, 4, 7) : List.of(3, 5, 6), false, (events, args) -> {
                    // 1.20.1 captures (poses, camera, projection), 1.21.4 (camera, view, projection).
                    Object frameCamera = legacy ? args[1] : args[0];
                    Object rotation = legacy
                            ? MemberBindings.call(pose, MemberBindings.call(last, args[0])) : args[1];
                    capture(frameCamera, MemberBindings.call(cameraLevel, frameCamera),
                            MemberBindings.call(position, frameCamera), rotation, args[2]);
                });
    }

    /** Buffers one frame: the camera, its level and eye, and copies of both matrices. */
    synchronized void capture(Object camera, Object level, Object eye, Object view, Object projection) {
        this.camera = camera;
        this.level = level;
        this.eye = eye;
        this.view = copy(view);
        this.projection = copy(projection);
    }

    /** Whether a frame was buffered for this level and camera. */
    synchronized boolean matches(Object level, Object camera) {
        return view != null && level != null && this.level == level && this.camera == camera;
    }

    /** The buffered camera's eye position (a Vec3). */
    synchronized Object eye() {
        return eye;
    }

    /**
     * Projects the offset dx, dy, dz from the eye. Null when it lies no more than 0.05 in front of
     * the camera, outside the 12 degree cone around the view axis when near is asked, or off
     * screen; otherwise its normalized screen point, y up, with its depth along the view axis.
     */
    synchronized ModernWaypoints.ScreenPoint project(double dx, double dy, double dz, boolean near) {
        double[] eyeSpace = multiply(view, dx, dy, dz, 1);
        // The camera looks down -z in view space.
        double depth = -eyeSpace[2];
        if (depth <= 0.05 || near && depth < ModernWaypoints.NEAR_COS
                * Math.sqrt(dx * dx + dy * dy + dz * dz)) {
            return null;
        }
        double[] clip = multiply(projection, eyeSpace[0], eyeSpace[1], eyeSpace[2], eyeSpace[3]);
        if (clip[3] <= 0) return null;
        double x = clip[0] / clip[3];
        double y = clip[1] / clip[3];
        return Math.abs(x) <= 1 && Math.abs(y) <= 1
                ? new ModernWaypoints.ScreenPoint(x, y, depth) : null;
    }

    /** m (column-major) times the column vector (x, y, z, w). */
    private static double[] multiply(float[] m, double x, double y, double z, double w) {
        double[] out = new double[4];
        for (int row = 0; row < 4; row++) {
            out[row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row] * w;
        }
        return out;
    }

    /** Copies a matrix through its public get(float[]), which fills the array column-major. */
    private float[] copy(Object matrix) {
        try {
            if (matrix.getClass() != matrixType) {
                copy = matrix.getClass().getMethod("get", float[].class);
                matrixType = matrix.getClass();
            }
            float[] values = new float[16];
            copy.invoke(matrix, (Object) values);
            return values;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not read the frame's matrices", failure);
        }
    }
}
