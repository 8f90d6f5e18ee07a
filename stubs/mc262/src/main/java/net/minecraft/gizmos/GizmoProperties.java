/*
 * Stand-in of the game's handle on an added gizmo.
 */
package net.minecraft.gizmos;

/** Stand-in: an added gizmo. */
public record GizmoProperties(Gizmo gizmo) {
}
