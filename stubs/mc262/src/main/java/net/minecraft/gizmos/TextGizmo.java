/*
 * Stand-in of the game's text gizmo: text at a point, facing the camera, in a style (colour,
 * centred or not, and scale, 0.32 unless set).
 */
package net.minecraft.gizmos;

import net.minecraft.world.phys.Vec3;

/** Stand-in: text drawn in the world. */
public record TextGizmo(String text, Vec3 pos, Style style) implements Gizmo {
    /** Stand-in: how a text gizmo is drawn. */
    public record Style(int color, boolean centered, float scale) {
        public static Style forColorAndCentered(int color) {
            return new Style(color, true, 0.32F);
        }

        public Style withScale(float scale) {
            return new Style(color, centered, scale);
        }
    }
}
