/*
 * Keeps one settings button in the top-right corner of the multiplayer server list, whatever the
 * release's widgets are. update places the 54×20 button at y 4, four pixels in from the right edge,
 * and moves it left past any widget of the screen that would overlap it; it adds the button again
 * when the screen rebuilt its widgets or the place changed, and drops it when the screen has no
 * room. A subclass supplies the release's widget bounds and adds and removes the button itself.
 */
package neutron.core.portable.menu;

import java.util.List;

import neutron.core.portable.ui.PixelRect;

/** Placement logic of the server list's settings button. */
public abstract class ServerListButton {
    private static final int WIDTH = 54, HEIGHT = 20, TOP = 4, GAP = 4;

    private Object screen, button;
    private int x;

    /** The bounds of a screen child, or null when it is no widget with an area. */
    protected abstract PixelRect bounds(Object candidate);

    /** Adds the button at x to screen and returns it. */
    protected abstract Object add(Object screen, int x);

    protected abstract void remove(Object screen, Object button);

    /** Places, moves or re-adds the button on screen, which is width×height with these children. */
    public final void update(Object screen, int width, int height, List<?> children) {
        if (this.screen != screen) clear();
        boolean present = button != null && children.contains(button);
        int wanted = place(width, height, children);
        if (present && wanted == x) return;
        if (present) remove(screen, button);
        button = null;
        this.screen = null;
        if (wanted < 0) return;
        button = add(screen, wanted);
        this.screen = screen;
        x = wanted;
    }

    /** Removes the button from its screen, if it has one. */
    public final void clear() {
        if (button != null) remove(screen, button);
        button = null;
        screen = null;
    }

    /** Whether button is the one this placed on screen. */
    public final boolean owns(Object screen, Object button) {
        return this.button != null && this.button == button && this.screen == screen;
    }

    /** The x of the free slot nearest the top-right corner, or -1 when there is none. */
    private int place(int width, int height, List<?> children) {
        if (TOP + HEIGHT > height) return -1;
        int left = width - WIDTH - GAP;
        boolean moved = true;
        while (moved && left >= GAP) {
            moved = false;
            for (Object child : children) {
                if (child == button) continue;
                PixelRect rect = bounds(child);
                if (rect != null && rect.x < left + WIDTH && rect.x + rect.width > left
                        && rect.y < TOP + HEIGHT && rect.y + rect.height > TOP) {
                    left = (int) Math.floor(rect.x) - WIDTH - GAP;
                    moved = true;
                }
            }
        }
        return left >= GAP ? left : -1;
    }
}
