/*
 * Menu Style on 26.4, through the adapter opened in the test JVM (StandInGame, under this module's
 * 26.4 version.json): the painter takes the parts of widgets drawn with the graphics alone (the
 * button's and slider's sprites with a GUI pipeline, focus apart from hover), and the themed title
 * menu draws 26.4's panorama, without a partial tick, over the title screen.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.core.module.config.Config;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.ThemeScreens;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.port.MenuStyleAccess;

class MenuStyleTest {

    @Test
    void thePainterTakesTheWidgetsPartsAndTheThemedTitleItsPanorama(@TempDir Path dir) throws Exception {
        StandInGame game = StandInGame.get();
        MenuStyleAccess menu = game.port(MenuStyleAccess.class);
        EditBox box = new EditBox(new Font(), 10, 10, 100, 20, Component.empty());
        Button button = Button.builder(Component.literal("Play"), pressed -> { }).bounds(10, 40, 100, 20).build();
        button.setFocused(true);
        var slider = new AbstractSliderButton(10, 90, 108, 20, Component.literal("Volume"), 0.5) { };
        List<String> painted = new CopyOnWriteArrayList<>();
        menu.setPainter(new MenuStyleAccess.Painter() {
            public boolean accepts(MenuStyleAccess.Part part) {
                return part != MenuStyleAccess.Part.FIELD_INNER;
            }

            public boolean draw(Canvas canvas, Frame frame, MenuStyleAccess.Part part, Object widget, int x, int y,
                    int width, int height, float guiScale, boolean enabled, boolean focused, float alpha, String label) {
                painted.add(part + " " + label + " " + x + "," + y + " " + width + "x" + height + (focused ? " focused" : ""));
                return widget != slider || part == MenuStyleAccess.Part.KNOB;
            }
        });
        List<String> drawn;
        try {
            drawn = game.onClient(() -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                for (AbstractWidget widget : List.of(box, button, slider)) widget.extractRenderState(graphics, 0, 0, 0);
                return graphics.drawn;
            });
        } finally {
            menu.setPainter(null);
        }
        assertEquals(List.of("FIELD_OUTER null 9,9 102x22", "BUTTON Play 10,40 100x20 focused",
                "BUTTON Volume 10,90 108x20", "KNOB Volume 60,90 8x20"), painted);
        assertEquals(List.of("fill at 10,10-110,30 color ff000000", "text  at 14,16 color ffe0e0e0 shadow scale 1.0",
                "text Play at 14,46 color ffffffff shadow scale 1.0", "sprite minecraft:widget/slider at 10,90 size 108x20",
                "text Volume at 14,96 color ffffffff shadow scale 1.0"), drawn);

        var themes = (ThemeScreens.Port) menu;
        MenuStyle style = new MenuStyle(new Config(dir.resolve("config.properties")));
        style.centered.set(true);
        TitleScreen title = new TitleScreen();
        themes.bindThemeScreens(new ThemeScreens.Host() {
            public MenuStyle menuStyle() { return style; }
            public Object accountHead() { return null; }
            public void titlePage(ThemeScreens.Action action) { }
            public boolean hasAccounts() { return false; }
        });
        try {
            drawn = game.onClient(() -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(null, 0, 0, 1);
                title.extractRenderState(graphics);
                return graphics.drawn;
            });
            assertEquals(List.of("panorama", "blur"), drawn.stream().filter(line -> !line.matches("(fill|blit) .*")).toList());
            assertEquals(10, title.children().size());
        } finally {
            game.onClient(() -> {
                themes.bindThemeScreens(null);
                return null;
            });
        }
    }
}
