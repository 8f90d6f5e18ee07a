/*
 * Stand-in of the 1.8.9 game's GUI scale: the game's automatic scale for its 854 by 480 window is
 * 2, and that is all it gives. getScaleFactor reports the calls that reach it (the game itself
 * makes none), with the path they came by.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Stand-in: the GUI scale of the window. */
public class ScaledResolution {
    public ScaledResolution(Minecraft mc) {
    }

    public int getScaleFactor() {
        Main.report("GUI scale asked for");
        return 2;
    }
}
