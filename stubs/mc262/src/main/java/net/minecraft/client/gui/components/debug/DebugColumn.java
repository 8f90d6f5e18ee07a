/*
 * Stand-in of the 26.4 debug screen's column: its side, the height drawn so far and the groups
 * drawn in it. add draws a group's contents below what is there (its title, its facts as
 * "name: value", its lines, each on a box, then its charts), the method the debug rows hook gates.
 */
package net.minecraft.client.gui.components.debug;

import java.util.ArrayList;
import java.util.List;

import com.mojang.datafixers.util.Pair;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in: a column of the debug screen (26.4). */
public class DebugColumn {
    public final Side side;
    public int heightSoFar;
    public final List<DebugGroup> currentGroups = new ArrayList<>();

    public DebugColumn(Side side) {
        this.side = side;
    }

    public void add(DebugGroupContents contents, GuiGraphicsExtractor graphics, Font font, int screenWidth) {
        List<String> rows = new ArrayList<>();
        if (contents.group().title() != null) rows.add(contents.group().title().getString());
        for (Pair<String, Component> fact : contents.facts()) rows.add(fact.getFirst() + ": " + fact.getSecond().getString());
        rows.addAll(contents.lines());
        int y = heightSoFar + 2;
        for (String row : rows) {
            int width = font.width(row);
            int x = side == Side.LEFT ? 2 : screenWidth - 2 - width;
            graphics.fill(x - 1, y - 1, x + width + 1, y + 8, 0x90505050);
            graphics.text(font, row, x, y, 0xFFE0E0E0, false);
            y += 9;
        }
        for (DebugCustomRenderer chart : contents.customRenderers()) {
            chart.extract(graphics, side == Side.LEFT ? 3 : screenWidth - 3 - chart.width(0), y, side);
            y += chart.height();
        }
        currentGroups.add(contents.group());
        heightSoFar = y + 9;
    }

    /** Stand-in: the debug screen's sides. */
    public enum Side {
        LEFT, RIGHT
    }
}
