/*
 * The 26.2 adapter opened under NeoForge in the test JVM (OpenedGame): NeoForge's boss bar
 * layout guards each row with the row event, and the feed's renderer draws each bar in its own row
 * there, in place of the game's row.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

import neutron.spi.port.BossFeed;

class NeoForgeBossRowsTest {

    @Test
    void eachBossBarIsDrawnByTheRendererInItsOwnRow() throws Exception {
        var game = new OpenedGame<>("26.2", "neoforge", "mojmap", Minecraft::new, Minecraft::frame);
        List<List<BossFeed.Bar>> rows = new CopyOnWriteArrayList<>();
        game.port(BossFeed.class).setRenderer((canvas, frame, bars) -> rows.add(List.copyOf(bars)));
        List<String> drawn = game.onClient(() -> {
            BossHealthOverlay overlay = new BossHealthOverlay();
            overlay.update(UUID.randomUUID(), Component.literal("Wither"), 0.25F);
            overlay.update(UUID.randomUUID(), Component.literal("Dragon"), 1F);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            overlay.extractRenderState(graphics);
            return graphics.drawn;
        });
        assertEquals(List.of(List.of(new BossFeed.Bar("Wither", 0.25F)), List.of(new BossFeed.Bar("Dragon", 1F))),
                rows);
        assertEquals(List.of(), drawn, "the game's rows are left out");
    }
}
