/*
 * Stand-in of the game's boss bar overlay: the bars the server shows, in the order they came, each
 * drawn as its name over a bar sprite (drawBar), 19 units apart from 12 down, in the top third of
 * the screen. A row is left out when a mod loader's row event is cancelled (LoaderHooks), the
 * guard a loader's patched overlay puts before each bar.
 */
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;

/** Stand-in: the boss bars. */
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
            if (!LoaderHooks.loader().bossRowCancelled(graphics, event, x, y)) {
                drawBar(graphics, x, y, event);
                graphics.text(font, event.getName(), graphics.guiWidth() / 2 - font.width(event.getName()) / 2,
                        y - 9, 0xFFFFFFFF, true);
            }
            y += 19;
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    private void drawBar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BAR, x, y, (int) (182 * event.getProgress()), 5);
    }
}
