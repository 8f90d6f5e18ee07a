/*
 * An owned screen on 26.3, opened by ModernScreenFactory over a Screen of the test's own: when the
 * game tells the screen the input method's composition it reaches the caller as preedit, and when
 * the game asks whether the screen takes text input the answer is the caller's text focus.
 */
package neutron.adapter.common.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.binding.ModernGame;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;

/**
 * Sets up 26.3 look-alikes for the input records, Component, Screen, Gui and Minecraft, mapped by
 * name through TestGame. A SessionEvents proxy answers textFocused from a one-element flag and
 * records each preedit call. The events are attached to a ModernScreenEvents before
 * ModernScreenFactory opens CLICK_GUI, and the factory puts the new screen into client.gui. The
 * test then calls the screen's overrides directly, flipping the flag between calls to show that
 * the answer is read at call time.
 */
class ScreenTextInputTest {
    /**
     * The four input records mirror the game's event shapes, so the factory can match the 26.3
     * override signatures against them.
     */
    public record KeyEvent(int key, int scancode, int modifiers) { }

    public record CharacterEvent(int codepoint) { }

    public record MouseButtonEvent(double x, double y, int button, int modifiers) { }

    public record PreeditEvent(String text, int cursor) { }

    public static class Text {
        /**
         * Ignores the string and returns a new Text.
         */
        public static Object literal(String text) {
            return new Text();
        }
    }

    /** Stands in for the game's Screen: every method the 26.3 screen overrides, doing nothing. */
    public static class Screen {
        /**
         * The screen's superclass constructor takes the title, as the game's Screen does.
         */
        protected Screen(Text title) { }
        public void extractRenderState(Object graphics, int x, int y, float ticks) { }
        public void extractBackground(Object graphics, int x, int y, float ticks) { }
        public void onClose() { }
        public void removed() { }
        public boolean keyPressed(KeyEvent event) { return false; }
        public boolean keyReleased(KeyEvent event) { return false; }
        public boolean charTyped(CharacterEvent event) { return false; }
        public boolean mouseClicked(MouseButtonEvent event, boolean repeated) { return false; }
        public boolean mouseReleased(MouseButtonEvent event) { return false; }
        public void mouseMoved(double x, double y) { }
        public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return false; }
        public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
        public void onFilesDrop(List<?> files) { }
        public boolean preeditUpdated(PreeditEvent event) { return false; }
        /**
         * Answers false here, so a true from the opened screen can only come from its own
         * override.
         */
        public boolean capturesTextInput() { return false; }
    }

    public static class Gui {
        public Screen screen;

        public Screen screen() {
            return screen;
        }

        /**
         * The factory sets the opened screen through this method, and the test reads the field
         * afterwards.
         */
        public void setScreen(Screen next) {
            screen = next;
        }
    }

    public static class Client {
        public final Gui gui = new Gui();
    }

    @Test
    void preeditAndTextFocusReachTheCaller() throws Exception {
        String input = "net/minecraft/client/input/";
        var names = TestGame.names(Map.of("net/minecraft/client/Minecraft", Client.class,
                "net/minecraft/client/gui/Gui", Gui.class, "net/minecraft/client/gui/screens/Screen", Screen.class,
                "net/minecraft/network/chat/Component", Text.class, input + "KeyEvent", KeyEvent.class,
                input + "CharacterEvent", CharacterEvent.class, input + "MouseButtonEvent", MouseButtonEvent.class,
                input + "PreeditEvent", PreeditEvent.class));
        var heard = new ArrayList<String>();
        // A one-element array, so the proxy lambda sees the value the test changes later.
        var focused = new boolean[1];
        var events = (SessionEvents) Proxy.newProxyInstance(SessionEvents.class.getClassLoader(),
                new Class<?>[] {SessionEvents.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "textFocused" -> focused[0];
                    // Records the arguments at indexes 1 and 2; the assertion expects them to be
                    // the composition text and the cursor.
                    case "preedit" -> heard.add(args[1] + "@" + args[2]);
                    default -> null;
                });
        // Fixed window size, and key and button translators that map nothing. draw is overridden
        // to do nothing.
        var callbacks = new ModernScreenEvents(() -> new ModernGame.Size(100, 100, 50, 50),
                key -> OptionalInt.empty(), button -> OptionalInt.empty()) {
            @Override
            public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) { }
        };
        // Attaching before opening gives the screen its events from the start.
        callbacks.attach(events);
        var client = new Client();
        new ModernScreenFactory("26.3", names, client, callbacks).open(ScreenKind.CLICK_GUI);
        var screen = client.gui.screen;
        // The flag is still false here, so the override returns false, the same answer the
        // superclass gives.
        assertFalse(screen.capturesTextInput());
        focused[0] = true;
        assertTrue(screen.capturesTextInput());
        // The override reports the update as handled and passes "kana" with cursor 2 to the
        // events.
        assertTrue(screen.preeditUpdated(new PreeditEvent("kana", 2)));
        assertEquals(List.of("kana@2"), heard);
    }
}
