/*
 * Stand-in of the game's mouse handler: the pointer position in window coordinates.
 */
package net.minecraft.client;

/** Stand-in: mouse input. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
