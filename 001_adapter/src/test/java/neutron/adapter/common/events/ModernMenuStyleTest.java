/*
 * Binds Menu Style with the 1.21.4 layout it ships, installs its paint hooks into a small edit box
 * shaped like the game's (a frame fill and an inside fill) and widgets and a screen with the draw
 * calls of the other rows, and draws the box: the painter is handed both parts with their bounds
 * and focus, and the fill of the part it drew is skipped.
 */
package neutron.adapter.common.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.RenderBackend;
import neutron.spi.port.MenuStyleAccess;

class ModernMenuStyleTest {
    public static class Style { public boolean isEmpty() { return true; } }
    public static class Component {
        public Style getStyle() { return new Style(); }
        public List<?> getSiblings() { return List.of(); }
        public String getString() { return ""; }
    }
    /**
     * The bounds and focus here are fixed, so the numbers the painter receives can be traced
     * exactly. Position is 10,20, size is 100x20, isFocused is true and nothing is hovered.
     */
    public static class AbstractWidget {
        public boolean active = true;
        public float alpha = 1F;
        public Component getMessage() { return new Component(); }
        public boolean isHoveredOrFocused() { return false; }
        public boolean isHovered() { return false; }
        public boolean isFocused() { return true; }
        public int getX() { return 10; }
        public int getY() { return 20; }
        public int getWidth() { return 100; }
        public int getHeight() { return 20; }
    }
    /**
     * fill keeps only the colour, which is enough to tell which of the edit box's two fills
     * actually ran. The other methods do nothing and exist only so the hooks for the other rows
     * find calls with the shapes they expect.
     */
    public static class GuiGraphics {
        public final List<Integer> fills = new ArrayList<>();
        public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(color); }
        public void blitSprite(java.util.function.Function<?, ?> type, Object sprite, int x, int y, int w, int h) { }
        public int drawString(Object font, Component text, int x, int y, int color, boolean shadow) { return x; }
        public void fillGradient(int x0, int y0, int x1, int y1, int from, int to) { }
    }
    // The other widgets and the screen the layout names, each with the draw calls of its row.
    public static class Button extends AbstractWidget {
        /**
         * Draws one sprite, the call this row's hook looks for.
         */
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            graphics.blitSprite(null, null, 0, 0, 1, 1);
        }
    }
    public static class StringWidget extends AbstractWidget {
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            graphics.drawString(null, getMessage(), 0, 0, -1, true);
        }
    }
    /**
     * The slider row draws two sprites, not the single one Button draws.
     */
    public static class AbstractSliderButton extends Button {
        @Override public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            graphics.blitSprite(null, null, 0, 0, 1, 1);
            graphics.blitSprite(null, null, 0, 0, 1, 1);
        }
    }
    public static class Screen {
        public void renderTransparentBackground(GuiGraphics graphics) { graphics.fillGradient(0, 0, 1, 1, 0, 0); }
    }
    /**
     * The frame fill comes before the inside fill, and the painter is handed the parts in that
     * same order.
     */
    public static class EditBox extends AbstractWidget {
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
            // The frame reaches one pixel past each edge: 9,19 to 111,41, which is the 102x22
            // reported as FIELD_OUTER.
            graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        }
    }

    @Test
    void theShippedLayoutPaintsTheEditBox() throws Exception {
        // The themed screens find none of their members here, which bind logs and goes on.
        var game = TestGame.host("1.21.4", EditBox.class);
        // Every Host call is forwarded to TestGame's host except log, which answers null and so
        // writes nothing.
        var host = (Host) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {Host.class},
                (proxy, method, args) -> method.getName().equals("log") ? null : method.invoke(game, args));
        var names = TestGame.names(Map.of(), ModernMenuStyleTest.class);
        var style = new ModernMenuStyle();
        var specs = new ArrayList<HookSpec>();
        // Each RenderBackend call answers null.
        var backend = (RenderBackend) Proxy.newProxyInstance(RenderBackend.class.getClassLoader(),
                new Class<?>[] {RenderBackend.class}, (proxy, method, args) -> null);
        // The supplier's 2D is the gui scale that shows up as 2.0 in each painted line. The draw
        // lambda runs its block at once, with null.
        style.bind(host, names, "mc1214", () -> 2D, (graphics, tick, block) -> block.accept(null), () -> backend, specs);
        var installer = new ModernHookInstaller(host, names, specs);
        // Installed with no session events.
        installer.install(null);
        try {
            assertTrue(style.available(installer));
            List<String> painted = new ArrayList<>();
            // Every part is accepted. Only the inside part returns true, and the fill of a part
            // whose draw returns true is skipped.
            style.setPainter(new MenuStyleAccess.Painter() {
                @Override public boolean accepts(MenuStyleAccess.Part part) { return true; }
                @Override public boolean draw(Canvas canvas, Frame frame, MenuStyleAccess.Part part, Object widget, int x, int y,
                        int width, int height, float guiScale, boolean enabled, boolean focused, float alpha, String label) {
                    painted.add(part + " " + x + "," + y + " " + width + "x" + height + " " + focused + " " + guiScale);
                    return part == MenuStyleAccess.Part.FIELD_INNER;
                }
            });
            var graphics = new GuiGraphics();
            new EditBox().renderWidget(graphics, 0, 0, 0F);
            assertEquals(List.of("FIELD_OUTER 9,19 102x22 true 2.0", "FIELD_INNER 10,20 100x20 true 2.0"), painted);
            // The outer part returned false, so its grey frame fill still ran, while the black
            // inside fill was dropped.
            assertEquals(List.of(0xFFA0A0A0), graphics.fills);
        } finally {
            installer.restore();
        }
    }
}
