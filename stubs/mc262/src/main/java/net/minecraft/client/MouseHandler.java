/*
 * Stand-in of the game's mouse handler: the pointer position in GUI-scaled coordinates, and the
 * mouse events of the client's window. A button is held from its press to its release, and goes to
 * the open screen, or else presses and releases the key mappings of that button. A wheel turn (after the window check, read through the
 * discrete scroll option) goes to the open screen, unless a mod loader's scroll pre-event
 * (LoaderHooks) was cancelled, or else adds to the scroll the game has taken.
 * A move adds to the turn that turnPlayer, scaled by the sensitivity option, hands to the player
 * while the mouse is grabbed.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.LoaderHooks;

/** Stand-in: mouse input. */
public class MouseHandler {
    private final Minecraft minecraft;
    private volatile double xpos;
    private volatile double ypos;
    private double accumulatedDX;
    private double accumulatedDY;
    private volatile double scrolled;
    private volatile boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    public void onButton(long window, MouseButtonInfo info, int action) {
        if (window != minecraft.getWindow().handle()) return;
        if (info.button() == 0) isLeftPressed = action == 1;
        if (info.button() == 1) isRightPressed = action == 1;
        if (info.button() == 2) isMiddlePressed = action == 1;
        Screen screen = minecraft.openScreen();
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(getScaledXPos(minecraft.getWindow()),
                    getScaledYPos(minecraft.getWindow()), info);
            if (action == 1) screen.mouseClicked(event, false);
            else screen.mouseReleased(event);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, action == 1);
        if (action == 1) KeyMapping.click(key);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (window == minecraft.getWindow().handle()) {
            boolean discrete = minecraft.options.discreteMouseScroll().get();
            double amount = discrete ? Math.signum(yOffset) : yOffset;
            Screen screen = minecraft.openScreen();
            if (screen != null) {
                if (LoaderHooks.onScreenMouseScrollPre(screen, amount)) return;
                screen.mouseScrolled(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()),
                        xOffset, amount);
            } else {
                scrolled += amount;
            }
        }
    }

    public void onMove(long window, double x, double y) {
        if (window != minecraft.getWindow().handle()) return;
        if (mouseGrabbed) {
            accumulatedDX += x - xpos;
            accumulatedDY += y - ypos;
        }
        xpos = x;
        ypos = y;
    }

    public void turnPlayer(double movementTime) {
        double sensitivity = (Double) minecraft.options.sensitivity().get();
        double dx = accumulatedDX * sensitivity;
        double dy = accumulatedDY * sensitivity;
        accumulatedDX = 0;
        accumulatedDY = 0;
        if (minecraft.player != null && mouseGrabbed) minecraft.player.turn(dx, dy);
    }

    /** The wheel turns the game has taken outside screens. */
    public double scrolled() {
        return scrolled;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    // Chat: the buttons held.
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
}
