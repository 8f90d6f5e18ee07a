/*
 * Stand-in of the game's debug screen: while shown, the game's rows on the left (the game, the
 * frame rate, the player's position) and on the right (the Java runtime), each drawn on a box
 * through extractLines (the method the debug rows hook gates; 26.3's also takes the screen width).
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

/** Stand-in: the debug screen. */
public class DebugScreenOverlay {
    private final Font font = new Font();
    private boolean show;

    public boolean showDebugScreen() {
        return show;
    }

    public void toggleOverlay() {
        show = !show;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!show) return;
        Minecraft minecraft = Minecraft.getInstance();
        List<String> left = new ArrayList<>(List.of("Minecraft 26.2", minecraft.getFps() + " fps"));
        LocalPlayer player = minecraft.player;
        if (player != null) {
            left.add("");
            left.add(String.format("XYZ: %.3f / %.5f / %.3f", player.getX(), player.getY(), player.getZ()));
        }
        List<String> right = List.of("Java: " + Runtime.version().feature());
        if (Minecraft.RELEASE.equals("26.3")) {
            extractLines(graphics, left, true, graphics.guiWidth());
            extractLines(graphics, right, false, graphics.guiWidth());
        } else {
            extractLines(graphics, left, true);
            extractLines(graphics, right, false);
        }
    }

    private void extractLines(GuiGraphicsExtractor graphics, List<String> lines, boolean left) {
        extractLines(graphics, lines, left, graphics.guiWidth());
    }

    private void extractLines(GuiGraphicsExtractor graphics, List<String> lines, boolean left, int screenWidth) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isEmpty()) continue;
            int width = font.width(line);
            int x = left ? 2 : screenWidth - 2 - width;
            int y = 2 + 9 * i;
            graphics.fill(x - 1, y - 1, x + width + 1, y + 8, 0x90505050);
            graphics.text(font, line, x, y, 0xFFE0E0E0, false);
        }
    }
}
