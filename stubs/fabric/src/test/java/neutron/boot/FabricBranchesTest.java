/*
 * The 26.2 adapter opened under Fabric in the test JVM (OpenedGame, with the Fabric API's hooks
 * in the game), its names read from 26.2's official table through FabricNames: the caller's own
 * screen is drawn through the Fabric API's after-draw event of that screen, registered when the
 * screen opened, and its own draw leaves the drawing to that event; text in the game's font is
 * drawn on the HUD through the Fabric API's HUD element.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import neutron.spi.Canvas;
import neutron.spi.RenderBackend;
import neutron.spi.ScreenKind;

class FabricBranchesTest {
    private static OpenedGame<Minecraft> game;

    @BeforeAll
    static void open() throws Exception {
        LoaderHooks.install(new FabricLoader.ApiHooks());
        game = new OpenedGame<>("26.2", "fabric", "named", Minecraft::new, Minecraft::frame);
    }

    @Test
    void theOwnedScreenIsDrawnThroughFabricsScreenEvent() throws Exception {
        Screen owned = game.onClient(() -> {
            game.adapter.screens().open(ScreenKind.CLICK_GUI);
            return game.client.gui.screen();
        });
        assertEquals(List.of(), game.onClient(() -> {
            game.events.clear();
            owned.extractRenderState(new GuiGraphicsExtractor(), 5, 6, 1F);
            return List.copyOf(game.events);
        }));
        assertEquals(List.of("screen CLICK_GUI"), game.onClient(() -> {
            game.events.clear();
            LoaderHooks.loader().screenDrawn(owned, new GuiGraphicsExtractor(), 5, 6, 1F);
            List<String> events = List.copyOf(game.events);
            game.adapter.screens().closeIfCurrent(ScreenKind.CLICK_GUI);
            return events;
        }));
    }

    @Test
    void gameFontTextIsDrawnOnTheHud() throws Exception {
        RenderBackend render = game.adapter.render();
        List<String> drawn = game.onClient(() -> {
            render.textFamily("minecraft");
            game.hud = frame -> {
                Canvas canvas = render.begin(frame);
                canvas.text("regular", 16, "Hi", 100, 50, 0xFFFFFF00, -1, 0);
                render.end(canvas);
            };
            try {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                LoaderHooks.loader().hud(graphics, DeltaTracker.ONE);
                return List.copyOf(graphics.drawn);
            } finally {
                game.hud = frame -> { };
                render.textFamily(null);
            }
        });
        assertEquals(List.of("text Hi"), drawn.stream().filter(line -> line.startsWith("text "))
                .map(line -> line.substring(0, line.indexOf(" at "))).toList(), drawn.toString());
    }
}
