/*
 * The 26.2 title and action bar hooks on a HUD of the test's own that draws through a real JOML
 * Matrix3x2fStack, so its scale calls carry the descriptor JOML declares (scale is inherited from
 * Matrix3x2f). The title hook must find both scale calls and scale by the policy's factor, and the
 * styled action bar must scale the real stack when it draws the message itself.
 */
package neutron.adapter.common.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3x2fStack;
import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.ActionBarAccess;

class JomlStackTest {
    /** Stands in for the GUI graphics extractor: records each text with the stack's x scale. */
    public static class Graphics {
        public final Matrix3x2fStack stack = new Matrix3x2fStack(4);
        public final List<String> drawn = new ArrayList<>();

        public Matrix3x2fStack pose() {
            return stack;
        }

        public void text(Object font, Object text, int x, int y, int color, boolean shadow) {
            drawn.add(text + " " + Integer.toHexString(color) + " " + shadow + " " + stack.m00());
        }

        public void textWithBackdrop(Object font, Object text, int x, int y, int width, int color) {
            drawn.add("game " + text + " " + stack.m00());
        }
    }

    /** Stands in for the HUD: titles drawn at scale 4 and 2, the overlay message with a backdrop. */
    public static class Hud {
        public Object overlayMessageString = "message";

        public void extractTitle(Graphics graphics, Object delta) {
            graphics.pose().pushMatrix();
            graphics.pose().scale(4.0F, 4.0F);
            graphics.text(null, "title", 0, 0, -1, true);
            graphics.pose().popMatrix();
            graphics.pose().pushMatrix();
            graphics.pose().scale(2.0F, 2.0F);
            graphics.text(null, "subtitle", 0, 0, -1, true);
            graphics.pose().popMatrix();
        }

        public void extractOverlayMessage(Graphics graphics, Object delta) {
            graphics.textWithBackdrop(null, overlayMessageString, 0, 0, 100, 0xFFFFFFFF);
        }
    }

    public static class Gui {
        public final Hud hud = new Hud();
    }

    public static class Client {
        public final Gui gui = new Gui();
    }

    @Test
    void titleAndActionBarScaleTheRealStack() throws Exception {
        var host = TestGame.host("26.2", Client.class);
        var names = TestGame.names(Map.of("net/minecraft/client/Minecraft", Client.class,
                "net/minecraft/client/gui/Gui", Gui.class, "net/minecraft/client/gui/Hud", Hud.class,
                "net/minecraft/client/gui/GuiGraphicsExtractor", Graphics.class));
        var members = new MemberBindings(host, names);
        var client = new Client();
        var specs = new ArrayList<HookSpec>();
        var titles = ModernTitles.bind(host, members, client, () -> 2, specs);
        var bar = ModernActionBar.bind(host, members, client, () -> 2, specs);
        var installer = new ModernHookInstaller(host, names, specs);
        installer.install(null);
        try {
            assertTrue(installer.active(ModernTitles.EVENT), installer.unavailableReason(ModernTitles.EVENT));
            assertTrue(installer.active(ModernActionBar.EVENT), installer.unavailableReason(ModernActionBar.EVENT));
            titles.policy((subtitle, vanilla, guiScale) -> vanilla / (float) guiScale);
            bar.setStyle(new ActionBarAccess.Style() {
                public int color(int vanilla) { return 0xFF00FF00; }
                public boolean shadow() { return false; }
                public float scale(double guiScale) { return 3; }
            });
            var graphics = new Graphics();
            client.gui.hud.extractTitle(graphics, null);
            client.gui.hud.extractOverlayMessage(graphics, null);
            assertEquals(List.of("title ffffffff true 2.0", "subtitle ffffffff true 1.0",
                    "message ff00ff00 false 3.0"), graphics.drawn);
        } finally {
            installer.restore();
        }
    }
}
