/*
 * Stand-in of the game's tooltip placement: where a tooltip of a size goes for a pointer position
 * on a screen of a size.
 */
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

/** Stand-in: places tooltips. */
public interface ClientTooltipPositioner {
    Vector2ic positionTooltip(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
