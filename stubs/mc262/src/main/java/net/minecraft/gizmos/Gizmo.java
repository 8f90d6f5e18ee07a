/*
 * Stand-in of the game's gizmos, the debug shapes a frame draws in world space: lines, boxes,
 * filled quads and text (TextGizmo).
 */
package net.minecraft.gizmos;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in: a shape drawn in the world. */
public interface Gizmo {
    /** A line from start to end. */
    record Line(Vec3 start, Vec3 end, int color, float width) implements Gizmo {
    }

    /** A box. */
    record Cuboid(AABB box, GizmoStyle style) implements Gizmo {
    }

    /** A quad through four corners. */
    record Rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) implements Gizmo {
    }
}
