/*
 * "Menu Style": draws the game's own menu buttons and screen backgrounds in the themed look of the
 * menu style, in place of the game's textures. Kinds: 0 a plain button, 3 the in-world screen
 * backdrop, 4 the dirt backdrop. Only plain buttons are restyled (subclasses such as sliders keep
 * their own drawing, which also moves them), and hidden buttons are left to the game.
 */
package neutron.core.module.mods.vanillastyle;

import neutron.core.game.GameAccessImpl;
import neutron.core.mapping.Mappings;
import neutron.core.module.Module;
import neutron.core.module.config.Config;
import neutron.core.portable.ui.PixelRect;
import neutron.core.ui.render.MenuCanvas;
import neutron.core.ui.render.Renderer;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.ThemeScreens;

/** Themed drawing of the game's buttons and backdrops. */
public final class MenuStyleModule extends Module {
    public static final int BUTTON = 0;
    public static final int WORLD_BACKGROUND = 3;
    public static final int DIRT_BACKGROUND = 4;
    private static final String GUI_BUTTON = "net/minecraft/client/gui/GuiButton";
    private final GameAccessImpl game;

    public MenuStyleModule(Config config, GameAccessImpl game) {
        super(config, "Menu Style");
        this.game = game;
    }

    /**
     * Draws one element of kind at x, y, width, height (GUI units) for renderer (the button or the
     * screen); true when it was drawn here and the game is to skip its own drawing.
     */
    public boolean draw(Renderer r, MenuStyle style, Object renderer, int kind, int x, int y, int width, int height,
                        int hoverProgress, String label) {
        int[] scaled = game.scaledSize();
        float scale = game.displayWidth() / (float) scaled[0];
        MenuCanvas canvas = new MenuCanvas(r, scale, scale);
        if (kind == BUTTON) {
            Class<?> button = game.mappings().type(GUI_BUTTON, game.loader());
            if (renderer.getClass() != button
                    || !(Boolean) Mappings.get(game.mappings().field(button, GUI_BUTTON, "visible"), renderer)) {
                return false;
            }
            boolean enabled = (Boolean) Mappings.get(game.mappings().field(button, GUI_BUTTON, "enabled"), renderer);
            ThemeScreens.button(canvas, style, new PixelRect(x, y, width, height), label, hoverProgress > 0, enabled);
            return true;
        }
        if (kind == WORLD_BACKGROUND || kind == DIRT_BACKGROUND) {
            canvas.rect(x, y, width, height, kind == WORLD_BACKGROUND ? 0xA0101418 : 0xFF101418);
            canvas.rect(x, y, width, 1, style.accent.argb());
            return true;
        }
        return false;
    }
}
