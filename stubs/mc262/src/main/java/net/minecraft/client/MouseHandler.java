/*
 * Stand-in of the game's mouse handler: the pointer position in GUI-scaled coordinates, the
 * buttons held (onButton takes a button event of the window) and the wheel, whose turns onScroll
 * hands to the open screen, one notch a turn where the options ask for discrete scrolling (the
 * shape the wheel hooks match: the window check, then the discrete scroll option's read).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;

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

    // Chat and tooltips: the buttons held and the wheel.
    private boolean isLeftPressed, isMiddlePressed, isRightPressed;

    public boolean isLeftPressed() {
        return isLeftPressed;
    }

    public boolean isMiddlePressed() {
        return isMiddlePressed;
    }

    public boolean isRightPressed() {
        return isRightPressed;
    }

    /** A button went down (action 1) or up (action 0) in the window. */
    public void onButton(long window, MouseButtonInfo info, int action) {
        if (window != Minecraft.getInstance().getWindow().handle()) return;
        boolean down = action == 1;
        switch (info.button()) {
            case 0 -> isLeftPressed = down;
            case 1 -> isRightPressed = down;
            case 2 -> isMiddlePressed = down;
            default -> { }
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Minecraft minecraft = Minecraft.getInstance();
        if (window == minecraft.getWindow().handle()) {
            boolean discrete = minecraft.options.discreteMouseScroll().get();
            double sensitivity = minecraft.options.mouseWheelSensitivity().get();
            double amount = (discrete ? Math.signum(yOffset) : yOffset) * sensitivity;
            Screen screen = minecraft.gui.screen();
            Window shown = minecraft.getWindow();
            if (screen != null) screen.mouseScrolled(getScaledXPos(shown), getScaledYPos(shown), xOffset * sensitivity, amount);
        }
    }
}
