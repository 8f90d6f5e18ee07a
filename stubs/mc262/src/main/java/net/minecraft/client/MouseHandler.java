/*
 * Stand-in of the game's mouse handler: the pointer position in GUI-scaled coordinates.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

/** Stand-in: mouse input. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }
}
