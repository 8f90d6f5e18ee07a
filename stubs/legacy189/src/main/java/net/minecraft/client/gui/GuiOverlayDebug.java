/*
 * Stand-in of the 1.8.9 game's debug screen (F3): call and getDebugInfoRight give its left and
 * right lines from the game's state; renderDebugInfoLeft and renderDebugInfoRight draw each line
 * over a rectangle (Gui.drawRect, then FontRenderer.drawString), the calls the debug sites filter.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Stand-in: the debug screen. */
public class GuiOverlayDebug extends Gui {
    private final Minecraft mc;

    public GuiOverlayDebug(Minecraft mc) {
        this.mc = mc;
    }

    public void renderDebugInfo(ScaledResolution scaledResolutionIn) {
        renderDebugInfoLeft();
        renderDebugInfoRight(scaledResolutionIn);
    }

    protected void renderDebugInfoLeft() {
        List<String> lines = call();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line != null && !line.isEmpty()) {
                int y = 2 + 9 * i;
                drawRect(1, y - 1, 2 + mc.fontRendererObj.getStringWidth(line) + 1, y + 8, 0x90505050);
                mc.fontRendererObj.drawString(line, 2, y, 0xE0E0E0);
            }
        }
        Main.show("debug left", String.join(" / ", lines));
    }

    protected void renderDebugInfoRight(ScaledResolution scaledRes) {
        List<String> lines = getDebugInfoRight();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int x = scaledRes.getScaledWidth() - 2 - mc.fontRendererObj.getStringWidth(line);
            int y = 2 + 9 * i;
            drawRect(x - 1, y - 1, x + mc.fontRendererObj.getStringWidth(line) + 1, y + 8, 0x90505050);
            mc.fontRendererObj.drawString(line, x, y, 0xE0E0E0);
        }
        Main.show("debug right", String.join(" / ", lines));
    }

    /** The left lines: version, position, facing. */
    protected List<String> call() {
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft " + mc.getVersion());
        lines.add("");
        lines.add(String.format(Locale.ROOT, "XYZ: %.5f / %.5f / %.5f", mc.thePlayer.posX, mc.thePlayer.posY,
                mc.thePlayer.posZ));
        lines.add(String.format(Locale.ROOT, "Facing: %.3f / %.3f", mc.thePlayer.rotationYaw,
                mc.thePlayer.rotationPitch));
        return lines;
    }

    /** The right lines: Java and the display. */
    protected List<String> getDebugInfoRight() {
        List<String> lines = new ArrayList<>();
        lines.add("Java: " + System.getProperty("java.version"));
        lines.add("Display: " + mc.displayWidth + "x" + mc.displayHeight);
        return lines;
    }
}
