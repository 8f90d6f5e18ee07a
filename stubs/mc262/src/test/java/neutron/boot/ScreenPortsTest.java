/*
 * The 26.2 screen ports on the stand-in's screens and widgets: the themed title menu taking over
 * the title screen's buttons, the menu style painting the parts of an edit box, a button, a label,
 * a slider and a screen's scrim that it takes, the calculator's result after an edit box, the
 * container screen's background and scaled, scrolled tooltip, Nick Hider's masked text and default
 * skin, screenshots saved to the folder the policy names, and the server list's settings button
 * placed left of the screen's own top-right buttons, opening the caller's screen when pressed.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.core.module.config.Config;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.ThemeScreens;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.ScreenFactory;
import neutron.spi.ScreenKind;
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.MenuStyleAccess;
import neutron.spi.port.NicknameAccess;
import neutron.spi.port.ScreenshotAccess;
import neutron.spi.port.ScrollableTooltipAccess;
import neutron.spi.port.TextFieldCalculator;

class ScreenPortsTest {

    @Test
    void theThemedTitleMenuTakesOverTheTitleScreenUntilUnbound(@TempDir Path dir) throws Exception {
        StandInGame game = StandInGame.get();
        var themes = (ThemeScreens.Port) game.port(MenuStyleAccess.class);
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
            List<String> drawn = game.onClient(() -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                title.extractRenderState(graphics, 0, 0, 1);
                return graphics.drawn;
            });
            assertEquals(List.of("panorama", "blur"), drawn.stream().filter(line -> !line.matches("(fill|blit) .*")).toList());
            assertEquals(List.of("menu.singleplayer", "menu.multiplayer", "menu.online", "menu.options", "menu.quit",
                    "options.language", "Neutron", "Wardrobe", "Accounts", "Account"), labels(title));
            var single = (AbstractWidget) title.children().get(0);
            var layout = new ThemeScreens.Layout(427, 240, 1).buttons.get(ThemeScreens.Action.SINGLE);
            assertEquals(List.of((int) layout.x, (int) layout.y), List.of(single.getX(), single.getY()));
        } finally {
            game.onClient(() -> {
                themes.bindThemeScreens(null);
                return null;
            });
        }
        assertEquals(6, labels(title).size());
    }

    private static List<String> labels(TitleScreen screen) {
        return screen.children().stream().map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    @Test
    void menuStylePaintsTheWidgetsPartsItTakesAndLeavesTheOthersToTheGame() throws Exception {
        StandInGame game = StandInGame.get();
        MenuStyleAccess menu = game.port(MenuStyleAccess.class);
        Font font = new Font();
        EditBox box = new EditBox(font, 10, 10, 100, 20, Component.empty());
        box.setFocused(true);
        Button button = Button.builder(Component.literal("Play"), pressed -> { }).bounds(10, 40, 100, 20).build();
        button.active = false;
        var label = new StringWidget(10, 70, 60, 12, Component.literal("Sound"), font);
        var slider = new AbstractSliderButton(10, 90, 108, 20, Component.literal("Volume"), 0.5) { };
        var screen = new Screen(Component.empty()) { };
        List<String> painted = new CopyOnWriteArrayList<>();
        menu.setPainter(new MenuStyleAccess.Painter() {
            public boolean accepts(MenuStyleAccess.Part part) {
                return part != MenuStyleAccess.Part.FIELD_INNER;
            }

            public boolean draw(Canvas canvas, Frame frame, MenuStyleAccess.Part part, Object widget, int x, int y,
                    int width, int height, float guiScale, boolean enabled, boolean focused, float alpha, String label) {
                painted.add(part + " " + label + " " + x + "," + y + " " + width + "x" + height + (enabled ? "" : " disabled")
                        + (focused ? " focused" : ""));
                // The slider's track is left to the game.
                return widget != slider || part == MenuStyleAccess.Part.KNOB;
            }
        });
        List<String> drawn;
        try {
            drawn = game.onClient(() -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                for (AbstractWidget widget : List.of(box, button, label, slider)) widget.extractRenderState(graphics, 0, 0, 0);
                screen.extractTransparentBackground(graphics);
                return graphics.drawn;
            });
        } finally {
            menu.setPainter(null);
        }
        assertEquals(List.of("FIELD_OUTER null 9,9 102x22 focused", "BUTTON Play 10,40 100x20 disabled",
                "LABEL Sound 10,70 60x12", "BUTTON Volume 10,90 108x20", "KNOB Volume 60,90 8x20",
                "SCRIM null 0,0 427x240"), painted);
        assertEquals(List.of("fill at 10,10-110,30 color ff000000", "text  at 14,16 color ffe0e0e0 shadow scale 1.0",
                "text Play at 14,46 color ffa0a0a0 shadow scale 1.0", "sprite minecraft:widget/slider at 10,90 size 108x20",
                "text Volume at 14,96 color ffffffff shadow scale 1.0"), drawn);
    }

    @Test
    void theCalculatorDrawsTheResultAfterTheText() throws Exception {
        StandInGame game = StandInGame.get();
        TextFieldCalculator calculator = game.port(TextFieldCalculator.class);
        EditBox box = new EditBox(new Font(), 10, 10, 100, 20, Component.empty());
        box.setValue("2+2");
        calculator.setEnabled(true);
        try {
            assertEquals(List.of("fill at 9,9-111,31 color ffa0a0a0", "fill at 10,10-110,30 color ff000000",
                    "text 2+2 at 14,16 color ffe0e0e0 shadow scale 1.0",
                    "text  = 4 at 32,16 color ffffaa00 shadow scale 1.0"), game.onClient(() -> {
                        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                        box.extractRenderState(graphics, 0, 0, 0);
                        return graphics.drawn;
                    }));
        } finally {
            calculator.setEnabled(false);
        }
    }

    @Test
    void containerScreensLoseTheirBackgroundAndScaleAndScrollTheTooltip() throws Exception {
        StandInGame game = StandInGame.get();
        InventoryPresentation inventory = game.port(InventoryPresentation.class);
        ScrollableTooltipAccess scrolling = game.port(ScrollableTooltipAccess.class);
        PlayerWorld.enter(game);
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen();
        screen.searchTab = true;
        screen.getMenu().addSlot(new Slot(100, 100)).set(PlayerWorld.stack("diamond", 3));
        inventory.apply(false, false, 1.5F);
        scrolling.policy(new SkipFirstLine());
        try {
            List<String> drawn = game.onClient(() -> {
                game.minecraft.gui.setScreen(screen);
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                screen.extractRenderState(graphics, 105, 105, 0);
                return graphics.drawn;
            });
            assertEquals(List.of("gradient 0,0,427,240 from 0 to 0", "tooltip [itemGroup.search] at 82,58 scale 1.5"),
                    drawn);
        } finally {
            inventory.clear();
            scrolling.policy(null);
            PlayerWorld.enter(game);
        }
    }

    /** Scrolls every tooltip of the hovered slot past its first line and leaves it in place. */
    private static final class SkipFirstLine implements ScrollableTooltipAccess.Policy {
        public void reset() { }
        public boolean matches(Object screen, Object slot, Object stack, int count) { return count == 3; }
        public int prepare(Object screen, Object slot, Object stack, int count, List<?> content, int lines, int height) {
            return 1;
        }
        public boolean wheel(double delta) { return true; }
        public float scale() { return 1.5F; }
        public int x(int screenWidth, int tooltipWidth, int preferred) { return preferred; }
        public int y(int screenHeight, int tooltipHeight, int preferred) { return preferred; }
    }

    @Test
    void nickHiderMasksTextAndShowsTheDefaultSkinOnTheClientThread() throws Exception {
        StandInGame game = StandInGame.get();
        NicknameAccess nickname = game.port(NicknameAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        PlayerSkin own = new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.fromNamespaceAndPath("skins", "player")),
                null, null, PlayerModelType.WIDE, true);
        player.setSkin(own);
        Font font = game.minecraft.font;
        try {
            List<Object> seen = game.onClient(() -> {
                nickname.policy(text -> text.replace("Player", "X"), () -> true);
                return List.of(font.width("Player"), font.width(Component.literal("Player joined")),
                        font.prepareText(Component.literal("<Player> hi").getVisualOrderText(), 0, 0, -1, false, false, 0)
                                .text(), player.getSkin());
            });
            assertEquals(List.of(6, 48, "<X> hi", DefaultPlayerSkin.get(player.getUUID())), seen);
            assertEquals(36, font.width("Player"));
            assertEquals(own, player.getSkin());
        } finally {
            game.onClient(() -> {
                nickname.policy(null, null);
                return null;
            });
        }
    }

    @Test
    void screenshotsAreSavedInTheFolderThePolicyNames(@TempDir Path dir) throws Exception {
        StandInGame game = StandInGame.get();
        ScreenshotAccess screenshots = game.port(ScreenshotAccess.class);
        Path folder = dir.resolve("chosen");
        List<String> messages = new CopyOnWriteArrayList<>();
        screenshots.policy(new ScreenshotAccess.Policy() {
            public Path directory(Path vanilla) { return folder; }
            public boolean copyAutomatically() { return false; }
            public boolean replaceSuccess() { return true; }
        });
        try {
            game.onClient(() -> {
                Screenshot.grab(dir.toFile(), "shot.png", game.minecraft.gameRenderer.mainRenderTarget(),
                        message -> messages.add(message.getString()));
                return null;
            });
            game.frames(3);
        } finally {
            screenshots.policy(null);
        }
        assertTrue(Files.size(folder.resolve("shot.png")) > 0);
        assertFalse(Files.exists(dir.resolve("screenshots")));
        assertFalse(screenshots.directoryOnly());
        assertTrue(screenshots.toastAvailable());
        assertEquals(List.of(), messages, "the toast replaces the success message");
    }

    @Test
    void theServerListsSettingsButtonStandsLeftOfItsOwnAndOpensTheCallersScreen() throws Exception {
        StandInGame game = StandInGame.get();
        ScreenFactory screens = game.adapter.screens();
        JoinMultiplayerScreen list = new JoinMultiplayerScreen();
        AtomicInteger ran = new AtomicInteger();
        Supplier<Runnable> settings = () -> ran::incrementAndGet;
        try {
            Button button = game.onClient(() -> {
                game.minecraft.gui.setScreen(list);
                screens.updateMultiplayerButton(settings);
                return (Button) list.children().get(2);
            });
            assertEquals(List.of("Neutron", list.width - 226, 4, 54, 20), List.of(button.getMessage().getString(),
                    button.getX(), button.getY(), button.getWidth(), button.getHeight()));
            assertEquals(List.of(true, 1, false), game.onClient(() -> {
                button.onPress();
                boolean opened = screens.isCurrent(ScreenKind.CLICK_GUI);
                screens.updateMultiplayerButton(settings);
                return List.of(opened, ran.get(), list.children().contains(button));
            }));
            assertEquals(List.of(3, 2), game.onClient(() -> {
                screens.closeIfCurrent(ScreenKind.CLICK_GUI);
                screens.updateMultiplayerButton(settings);
                int shown = list.children().size();
                screens.updateMultiplayerButton(() -> null);
                return List.of(shown, list.children().size());
            }));
        } finally {
            game.onClient(() -> {
                game.minecraft.gui.setScreen(null);
                screens.updateMultiplayerButton(null);
                return null;
            });
        }
    }
}
