/*
 * The 26.2 adapter opened under Fabric in the test JVM (OpenedGame, with the Fabric API's hooks
 * in the game): the caller's own screen is drawn through the Fabric API's after-draw event of that
 * screen, registered when the screen opened, and its own draw leaves the drawing to that event.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LoaderHooks;
import org.junit.jupiter.api.Test;

import neutron.spi.ScreenKind;

class FabricOwnedScreenTest {

    @Test
    void theOwnedScreenIsDrawnThroughFabricsScreenEvent() throws Exception {
        LoaderHooks.install(new FabricLoader.ApiHooks());
        var game = new OpenedGame<>("26.2", "fabric", "named", Minecraft::new, Minecraft::frame);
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
            return List.copyOf(game.events);
        }));
    }
}
