/*
 * Feeds the 1.21.4 projection hook a camera, a view rotation and a 90 degree perspective as the
 * level render would, then projects world offsets from the eye: points ahead land at their
 * normalized screen coordinates with their depth, and points behind, off screen or outside the
 * near cone do not project. The buffer answers only for the level and camera it was taken with.
 */
package neutron.adapter.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.invoke.MethodHandles;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.symbols.MojmapNames;

class BufferedWaypointProjectionTest {
    private static final double EPSILON = 1e-6;

    /** Stands in for the game's Camera: its level and eye position. */
    static final class Camera {
        final Object level = new Object();
        final Object eye = new Object();
    }

    /** Stands in for JOML's Matrix4f: get(float[]) copies it out column-major. */
    public static final class Matrix {
        private final float[] values;

        Matrix(float... values) {
            this.values = values;
        }

        public float[] get(float[] dest) {
            System.arraycopy(values, 0, dest, 0, 16);
            return dest;
        }
    }

    private final Camera camera = new Camera();
    private final BufferedWaypointProjection projection = new BufferedWaypointProjection("1.21.4",
            new MemberBindings("1.21.4", getClass().getClassLoader(),
                    new MojmapNames(getClass().getClassLoader())));

    /** A rotation of angle radians about y, column-major. */
    private static Matrix yRotation(double angle) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        return new Matrix(cos, 0, -sin, 0, 0, 1, 0, 0, sin, 0, cos, 0, 0, 0, 0, 1);
    }

    /** A 90 degree, square perspective from 0.05 to 100, column-major. */
    private static Matrix perspective() {
        float near = 0.05F, far = 100;
        return new Matrix(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, (far + near) / (near - far), -1,
                0, 0, 2 * far * near / (near - far), 0);
    }

    /** Runs the projection hook as the level render's entry would, looking along yaw. */
    private void render(double yaw) throws ReflectiveOperationException {
        var lookup = MethodHandles.lookup();
        HookSpec hook = projection.hook(lookup.findGetter(Camera.class, "level", Object.class),
                lookup.findGetter(Camera.class, "eye", Object.class));
        assertEquals(ModernWaypoints.PROJECTION_EVENT, hook.id());
        // The view rotation is the inverse of the camera's: yaw 0 looks along +z, which view
        // space turns into -z.
        hook.observer().accept(null, new Object[] {camera,
                yRotation(Math.toRadians(yaw) - Math.PI), perspective()});
    }

    private static void assertPoint(ModernWaypoints.ScreenPoint point, double x, double y,
            double depth) {
        assertNotNull(point);
        assertEquals(x, point.x(), EPSILON);
        assertEquals(y, point.y(), EPSILON);
        assertEquals(depth, point.depth(), EPSILON);
    }

    @Test
    void projectsAlongTheView() throws ReflectiveOperationException {
        assertFalse(projection.matches(camera.level, camera));
        render(0);
        assertTrue(projection.matches(camera.level, camera));
        assertFalse(projection.matches(new Object(), camera));
        assertFalse(projection.matches(camera.level, new Camera()));
        assertSame(camera.eye, projection.eye());

        assertPoint(projection.project(0, 0, 10, false), 0, 0, 10);
        // Looking along +z, -x is to the right.
        assertPoint(projection.project(-5, 5, 10, false), 0.5, 0.5, 10);
        assertNull(projection.project(0, 0, -10, false));
        assertNull(projection.project(0, 0, 0.01, false));
        assertNull(projection.project(-20, 0, 10, false));
        // About 16.7 degrees off the view axis: on screen, but outside the near cone.
        assertPoint(projection.project(-3, 0, 10, false), 0.3, 0, 10);
        assertNull(projection.project(-3, 0, 10, true));
        assertPoint(projection.project(-1, 0, 10, true), 0.1, 0, 10);
    }

    @Test
    void followsTheCameraTurn() throws ReflectiveOperationException {
        // Yaw 90 looks along -x.
        render(90);
        assertPoint(projection.project(-10, 0, 0, false), 0, 0, 10);
        assertPoint(projection.project(-10, 0, -5, false), 0.5, 0, 10);
        assertNull(projection.project(0, 0, 10, false));
    }
}
