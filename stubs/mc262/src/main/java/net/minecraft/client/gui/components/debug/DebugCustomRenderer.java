/*
 * Stand-in of a 26.4 debug chart: it draws itself at a place of a column and tells its size.
 */
package net.minecraft.client.gui.components.debug;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Stand-in: a chart of the debug screen (26.4). */
public interface DebugCustomRenderer {
    void extract(GuiGraphicsExtractor graphics, int x, int y, DebugColumn.Side side);

    int height();

    int width(int available);
}
