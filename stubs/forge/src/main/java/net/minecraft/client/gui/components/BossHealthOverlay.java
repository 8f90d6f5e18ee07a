/*
 * Stand-in of the game's boss bar overlay as Forge patches it on 26.2 (the class the 26.2 stand-in
 * holds, with Forge's rows): the bars the server shows, in the order they came; for each row the
 * overlay asks Forge's event factory for the row's event and draws the row (drawBar, then the name)
 * only when it answers one, going as far down as the event says. Put before the 26.2 stand-in on
 * the class path, it is the overlay the game loads.
 */
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ForgeEventFactoryClient;

/** Stand-in: the boss bars, with Forge's rows. */
public class BossHealthOverlay {
    private static final Identifier BAR = Identifier.withDefaultNamespace("boss_bar/white_progress");
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** Shows the bar, or updates it when one with the id is shown. */
    public void update(UUID id, Component name, float progress) {
        LerpingBossEvent event = events.computeIfAbsent(id, key -> new LerpingBossEvent(key, name, progress));
        event.setName(name);
        event.setProgress(progress);
    }

    public void remove(UUID id) {
        events.remove(id);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = graphics.guiWidth() / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress row = ForgeEventFactoryClient.onCustomizeBossEventProgress(
                    graphics, Minecraft.getInstance().getWindow(), event, x, y, 19);
            if (row != null) {
                drawBar(graphics, x, y, event);
                graphics.text(font, event.getName(), graphics.guiWidth() / 2 - font.width(event.getName()) / 2,
                        y - 9, 0xFFFFFFFF, true);
            }
            y += row == null ? 19 : row.getIncrement();
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    private void drawBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR, x, y, (int) (182 * event.getProgress()), 5);
    }
}
