/*
 * An owned screen on 26.3, opened through the adapter in the test JVM (StandInGame, under this
 * module's 26.3 version.json): while the caller's text field on it has focus, SDL's text input is
 * started on the window, and the text typed and the input method's composition that the keyboard
 * handler hands the screen reach the caller; without the focus text input stops and typing reaches
 * no one.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.PreeditEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.sdl.SDLKeyboard;

import neutron.spi.ScreenFactory;
import neutron.spi.ScreenKind;

class ScreenTextTest {

    @Test
    void theOwnedScreenTakesTextAndCompositionWhileTheCallersFieldHasFocus() throws Exception {
        StandInGame game = StandInGame.get();
        ScreenFactory screens = game.adapter.screens();
        KeyboardHandler keyboard = game.minecraft.keyboardHandler;
        long window = game.minecraft.getWindow().handle();
        game.onClient(() -> {
            screens.open(ScreenKind.CLICK_GUI);
            return null;
        });
        try {
            game.textFocus = kind -> kind == ScreenKind.CLICK_GUI;
            game.frames(3);
            assertTrue(SDLKeyboard.SDL_TextInputActive(window));
            assertEquals(List.of("text ä", "preedit CLICK_GUI かな at 1"), typed(game, keyboard, window));
            game.textFocus = kind -> false;
            game.frames(3);
            assertFalse(SDLKeyboard.SDL_TextInputActive(window));
            assertEquals(List.of(), typed(game, keyboard, window));
        } finally {
            game.textFocus = kind -> false;
            game.onClient(() -> {
                screens.closeIfCurrent(ScreenKind.CLICK_GUI);
                return null;
            });
        }
    }

    /** Types ä and composes かな on the window; gives the text and composition events that followed. */
    private static List<String> typed(StandInGame game, KeyboardHandler keyboard, long window) throws Exception {
        int from = game.events.size();
        game.onClient(() -> {
            keyboard.charTyped(window, new CharacterEvent('ä', 0));
            keyboard.preedit(window, new PreeditEvent("かな", 1));
            return null;
        });
        return game.events.subList(from, game.events.size()).stream()
                .filter(line -> line.startsWith("text") || line.startsWith("preedit")).toList();
    }
}
