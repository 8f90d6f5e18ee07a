/*
 * Stand-in of the game's gizmo factory: each call adds a gizmo to the collector open on the
 * calling thread (none when no collection is open, and the gizmo is dropped). withCollector opens
 * one until the returned collection is closed, which puts back the one open before.
 */
package net.minecraft.gizmos;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in: adds gizmos to the open collection. */
public final class Gizmos {
    private static final ThreadLocal<Consumer<Gizmo>> COLLECTOR = new ThreadLocal<>();

    private Gizmos() {
    }

    public static TemporaryCollection withCollector(Consumer<Gizmo> collector) {
        TemporaryCollection scope = new TemporaryCollection(COLLECTOR.get());
        COLLECTOR.set(collector);
        return scope;
    }

    public static GizmoProperties line(Vec3 start, Vec3 end, int color, float width) {
        return add(new Gizmo.Line(start, end, color, width));
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return add(new Gizmo.Cuboid(box, style));
    }

    public static GizmoProperties rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {
        return add(new Gizmo.Rect(a, b, c, d, style));
    }

    public static GizmoProperties billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return add(new TextGizmo(text, pos, style));
    }

    private static GizmoProperties add(Gizmo gizmo) {
        Consumer<Gizmo> collector = COLLECTOR.get();
        if (collector != null) collector.accept(gizmo);
        return new GizmoProperties(gizmo);
    }

    /** Stand-in: an open collection; closing it restores the one open before. */
    public static final class TemporaryCollection implements AutoCloseable {
        private final Consumer<Gizmo> previous;

        TemporaryCollection(Consumer<Gizmo> previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            COLLECTOR.set(previous);
        }
    }
}
