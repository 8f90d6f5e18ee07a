/*
 * The 26.2 chat hooks on a chat component of the test's own whose extraction draws the line boxes
 * and computes the chat's bottom as the game does: the draw, slide, background, mouse and font
 * hooks all attach, reach the observer with their ids, and the values the observer leaves are the
 * ones drawn.
 */
package neutron.adapter.common.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.events.ModernHookInstaller;

class ChatHooksTest {
    public static class Extractor {
        public final List<Integer> fills = new ArrayList<>();

        public void fill(int x0, int y0, int x1, int y1, int color) {
            fills.add(color);
        }
    }

    public static class Chat {
        public final List<Float> bottoms = new ArrayList<>();

        public void extractRenderState(Extractor graphics, Object font, int ticks, int mouseX, int mouseY,
                boolean focused, boolean insertions) {
            int height = 100;
            // The bottom is 100 minus 40, so 60 before the slide hook; the observer adds 5 to it,
            // giving the 65 checked below.
            bottoms.add((float) (height - 40));
            int alpha = 128;
            // Both line boxes are filled with alpha 128 shifted into the top byte. The background
            // hook replaces that colour, so both recorded fills are 0x40000000.
            graphics.fill(0, 0, 10, 9, alpha << 24);
            graphics.fill(0, 9, 10, 18, alpha << 24);
        }

        public Object getClickedComponentStyleAt(double x, double y) {
            return null;
        }
    }

    public static class Tracker {
        public void finishReload() {
        }
    }

    @Test
    void laterReleasesDrawTheCallersChat() throws Exception {
        // Maps the game's internal class names to this test's classes so the hooks can find their
        // targets.
        var names = TestGame.names(Map.of("net/minecraft/client/gui/components/ChatComponent", Chat.class,
                "net/minecraft/client/gui/GuiGraphicsExtractor", Extractor.class,
                "net/minecraft/client/ResourceLoadStateTracker", Tracker.class));
        // The LinkedHashSet keeps ids in first-seen order and drops the repeated background call,
        // so the list check below sees each id once.
        var seen = new LinkedHashSet<String>();
        var specs = ChatHooks.forRelease("26.2", (id, args) -> {
            seen.add(id);
            if (id.equals("slide")) args[0] = (Float) args[0] + 5;
            if (id.equals("background")) args[0] = 0x40000000;
        });
        var installer = new ModernHookInstaller(TestGame.host("26.2", Chat.class), names, specs);
        installer.install(null);
        try {
            for (var id : List.of("world", "slide", "background", "mouse", "font"))
                assertTrue(installer.active(id), id + ": " + installer.unavailableReason(id));
            var chat = new Chat();
            var graphics = new Extractor();
            chat.extractRenderState(graphics, null, 0, 0, 0, false, false);
            chat.getClickedComponentStyleAt(3, 4);
            new Tracker().finishReload();
            assertEquals(List.of("world", "slide", "background", "mouse", "font"), List.copyOf(seen));
            assertEquals(List.of(65F), chat.bottoms);
            assertEquals(List.of(0x40000000, 0x40000000), graphics.fills);
        } finally {
            installer.restore();
        }
    }
}
