/*
 * The 26.2 adapter opened under Forge in the test JVM (OpenedGame), on the game classes Forge
 * patches: the boss bar overlay asks Forge's event factory for each row, where the feed's renderer
 * draws each bar in its own row and the factory then answers no event, so the game leaves the row
 * out; the screenshot Forge's event announces goes to the folder the policy names, its success
 * message replaced by the caller's toast through the hook on Forge's writing lambda; and with
 * Forge's hooks in the game (FMLLoader.Hooks), a container screen's tooltip drawn with its item is
 * scaled and scrolled, and the wheel over it goes to the tooltip, which Forge's scroll pre-event
 * reports taken, and not to the screen.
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
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.ScreenshotEvent;
import net.minecraftforge.eventbus.api.listener.EventListener;
import net.minecraftforge.fml.loading.FMLLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.BossFeed;
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.ScreenshotAccess;
import neutron.spi.port.ScrollableTooltipAccess;

class ForgeBranchesTest {
    private static OpenedGame<Minecraft> game;

    @BeforeAll
    static void open() throws Exception {
        LoaderHooks.install(new FMLLoader.Hooks());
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

    @Test
    void theTooltipDrawnWithItsItemIsScaledAndScrolledAndTakesTheWheel() throws Exception {
        InventoryPresentation inventory = game.port(InventoryPresentation.class);
        ScrollableTooltipAccess scrolling = game.port(ScrollableTooltipAccess.class);
        List<Double> wheeled = new CopyOnWriteArrayList<>(), screenWheeled = new CopyOnWriteArrayList<>();
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen() {
            @Override
            public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
                return screenWheeled.add(scrollY);
            }
        };
        screen.searchTab = true;
        screen.getMenu().addSlot(new Slot(100, 100)).set(new ItemStack(Items.APPLE, 3));
        inventory.apply(false, false, 1.5F);
        scrolling.policy(new ScrollableTooltipAccess.Policy() {
            public void reset() { }
            public boolean matches(Object screen, Object slot, Object stack, int count) { return true; }
            public int prepare(Object screen, Object slot, Object stack, int count, List<?> content, int lines,
                    int height) {
                return 1;
            }
            public boolean wheel(double delta) { return wheeled.add(delta); }
            public float scale() { return 1.5F; }
            public int x(int screenWidth, int tooltipWidth, int preferred) { return preferred; }
            public int y(int screenHeight, int tooltipHeight, int preferred) { return preferred; }
        });
        try {
            List<String> drawn = game.onClient(() -> {
                game.client.gui.setScreen(screen);
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                screen.extractRenderState(graphics, 105, 105, 0);
                game.client.mouseHandler.onScroll(game.client.getWindow().handle(), 0, 1);
                return graphics.drawn;
            });
            assertEquals(List.of("tooltip [itemGroup.search] at 82,58 scale 1.5"), drawn);
            assertEquals(List.of(1.0), wheeled);
            assertEquals(List.of(), screenWheeled, "the screen does not get the wheel");
        } finally {
            inventory.clear();
            scrolling.policy(null);
            game.onClient(() -> {
                game.client.gui.setScreen(null);
                return null;
            });
        }
    }
}
