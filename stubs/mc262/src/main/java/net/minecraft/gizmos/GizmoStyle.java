/*
 * Stand-in of the game's gizmo style: the stroke colour and width, and the fill colour (alpha 0
 * for none).
 */
package net.minecraft.gizmos;

/** Stand-in: how a gizmo is stroked and filled. */
public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle stroke(int color, float width) {
        return new GizmoStyle(color, width, 0);
    }

    public static GizmoStyle fill(int color) {
        return new GizmoStyle(0, 0, color);
    }
}
