/*
 * The 26.2 adapter opened under Forge in the test JVM (OpenedGame), on the game classes Forge
 * patches: the boss bar overlay asks Forge's event factory for each row, where the feed's renderer
 * draws each bar in its own row and the factory then answers no event, so the game leaves the row
 * out; and the screenshot Forge's event announces goes to the folder the policy names, its success
 * message replaced by the caller's toast through the hook on Forge's writing lambda.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenshotEvent;
import net.minecraftforge.eventbus.api.listener.EventListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.BossFeed;
import neutron.spi.port.ScreenshotAccess;

class ForgeBranchesTest {
    private static OpenedGame<Minecraft> game;

    @BeforeAll
    static void open() throws Exception {
        game = new OpenedGame<>("26.2", "forge", "mojmap", Minecraft::new, Minecraft::frame);
    }

    @Test
    void eachBossBarIsDrawnByTheRendererInItsOwnRow() throws Exception {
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

    @Test
    void theScreenshotEventGoesToTheFolderThePolicyNames(@TempDir Path dir) throws Exception {
        ScreenshotAccess screenshots = game.port(ScreenshotAccess.class);
        Path folder = dir.resolve("chosen");
        screenshots.policy(new ScreenshotAccess.Policy() {
            public Path directory(Path vanilla) { return folder; }
            public boolean copyAutomatically() { return false; }
            public boolean replaceSuccess() { return true; }
        });
        List<File> announced = new CopyOnWriteArrayList<>();
        List<String> messages = new CopyOnWriteArrayList<>();
        EventListener listener = ScreenshotEvent.BUS.addListener(event -> announced.add(event.getScreenshotFile()));
        try {
            game.onClient(() -> {
                Screenshot.grab(dir.toFile(), "shot.png", game.client.gameRenderer.mainRenderTarget(),
                        message -> messages.add(message.getString()));
                return null;
            });
            game.frames(3);
        } finally {
            ScreenshotEvent.BUS.removeListener(listener);
            screenshots.policy(null);
        }
        assertEquals(List.of(folder.resolve("shot.png").toFile()), announced);
        assertTrue(Files.size(folder.resolve("shot.png")) > 0);
        assertFalse(screenshots.directoryOnly());
        assertEquals(List.of(), messages, "the toast replaces the success message");
    }
}
