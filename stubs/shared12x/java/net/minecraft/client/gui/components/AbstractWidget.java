/*
 * Stand-in of the game's widget: its place and size.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

/** Stand-in: a widget. */
public abstract class AbstractWidget implements GuiEventListener {
    /**
     * These are final, so a widget never moves or resizes, unlike the game's widget, which has
     * setters for its place and size.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
