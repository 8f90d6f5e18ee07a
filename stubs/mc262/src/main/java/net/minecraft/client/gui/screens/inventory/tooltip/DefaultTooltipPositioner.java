/*
 * Stand-in of the game's usual tooltip placement: right of and above the pointer, moved left of it
 * where it would leave the screen on the right, and kept inside the screen's top and bottom.
 */
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

/** Stand-in: the usual tooltip placement. */
public final class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final DefaultTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {
    }

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        int left = x + 12 + width > screenWidth ? Math.max(x - 16 - width, 4) : x + 12;
        int top = Math.max(4, Math.min(y - 12, screenHeight - height - 3));
        return new Vector2i(left, top);
    }
}
