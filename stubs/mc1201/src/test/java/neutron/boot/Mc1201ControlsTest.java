/*
 * A key binding registered through the opened 1.20.1 adapter's input backend: it is listed in the
 * game's Controls screen under its own category, a new key chosen there reaches the caller's
 * changed, a press of its key during gameplay runs pressed, and closing the registration takes it
 * out of the Controls and stops its presses.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.controls.KeyBindsList;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import org.junit.jupiter.api.Test;

class Mc1201ControlsTest {
    /** GLFW codes of K and L, whose bindings (LWJGL 2 codes) are 37 and 38. */
    private static final int K = 75, L = 76;

    @Test
    void aRegisteredBindingIsListedReboundPressedAndRemoved() throws Exception {
        OpenedGame<Minecraft> game = OpenedGame.shared("1.20.1", Minecraft::new, Minecraft::frame);
        Minecraft minecraft = game.client;
        AtomicInteger configured = new AtomicInteger(37), presses = new AtomicInteger();
        AutoCloseable registration = game.onClient(() -> game.adapter.input()
                .register("Zoom", 37, configured::get, configured::set, presses::incrementAndGet));
        List<String> vanilla = List.of("key.categories.movement", "key.forward", "key.jump",
                "key.categories.multiplayer", "key.chat");
        KeyBindsScreen controls = openControls(game);
        List<String> listed = rows(controls);
        assertEquals(vanilla, listed.subList(0, 5));
        assertEquals(List.of("Neutron", "Zoom"), listed.subList(5, listed.size()));

        game.onClient(() -> {
            controls.selectedKey = ((KeyBindsList.KeyEntry) controls.keyBindsList.children().get(6)).key;
            press(minecraft, L);
            return null;
        });
        game.frames(2);
        assertEquals(38, configured.get());

        game.onClient(() -> {
            minecraft.setScreen(null);
            press(minecraft, K);
            press(minecraft, L);
            return null;
        });
        game.frames(2);
        assertEquals(1, presses.get());
        game.onClient(() -> {
            registration.close();
            return null;
        });
        assertEquals(vanilla, rows(openControls(game)));
        game.onClient(() -> {
            minecraft.setScreen(null);
            press(minecraft, L);
            return null;
        });
        game.frames(2);
        assertEquals(1, presses.get());
    }

    private static KeyBindsScreen openControls(OpenedGame<Minecraft> game) throws Exception {
        return game.onClient(() -> {
            game.client.setScreen(new KeyBindsScreen(null, game.client.options));
            return (KeyBindsScreen) game.client.screen;
        });
    }

    /** The Controls list's rows: category headings and mapping names. */
    private static List<String> rows(KeyBindsScreen controls) {
        return controls.keyBindsList.children().stream().map(row -> row instanceof KeyBindsList.KeyEntry key
                ? key.name.getString() : ((KeyBindsList.CategoryEntry) row).name.getString()).toList();
    }

    /** Presses and releases a key in the game window. */
    private static void press(Minecraft minecraft, int key) {
        long window = minecraft.getWindow().getWindow();
        minecraft.keyboardHandler.keyPress(window, key, 0, 1, 0);
        minecraft.keyboardHandler.keyPress(window, key, 0, 0, 0);
    }
}
