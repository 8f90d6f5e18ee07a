/*
 * Stand-in of the 1.8.9 game's GUI scale: the largest factor up to the GUI scale option (0: no
 * limit) that leaves at least 320 by 240 units, read from the game's settings in the constructor
 * (the field read the GUI scale site filters). getScaleFactor reports the calls that reach it from
 * the client, with the path they came by.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Stand-in: the GUI scale of the window. */
public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;
    private int scaleFactor = 1;

    public ScaledResolution(Minecraft mc) {
        int option = mc.gameSettings.guiScale;
        int limit = option == 0 ? 1000 : option;
        while (scaleFactor < limit && mc.displayWidth / (scaleFactor + 1) >= 320
                && mc.displayHeight / (scaleFactor + 1) >= 240) {
            scaleFactor++;
        }
        scaledWidth = (int) Math.ceil(mc.displayWidth / (double) scaleFactor);
        scaledHeight = (int) Math.ceil(mc.displayHeight / (double) scaleFactor);
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getScaleFactor() {
        Main.report("GUI scale asked for");
        return scaleFactor;
    }
}
