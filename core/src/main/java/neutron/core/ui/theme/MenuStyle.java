/*
 * The look of the game's menus as the player set it in the click GUI: whether the title menu is
 * replaced by the centered themed one, whether loading screens get the themed splash, the spacing
 * between themed buttons, whether the game's own buttons and backgrounds are restyled, and the
 * accent colour. Stored in the Config under "menu-style."; every option starts off, so the menus
 * stay as the game draws them.
 */
package neutron.core.ui.theme;

import neutron.core.module.config.Config;

/** The menu style settings. */
public final class MenuStyle {
    public final Config.Toggle centered;
    public final Config.Toggle splash;
    public final Config.Slider spacing;
    public final Config.Toggle buttons;
    public final Config.Color accent;

    public MenuStyle(Config config) {
        centered = config.toggle("menu-style.centered", "Centered title menu", false);
        splash = config.toggle("menu-style.splash", "Themed loading screens", false);
        spacing = config.slider("menu-style.spacing", "Button spacing", 1f, 0.5f, 2f, 0.25f);
        buttons = config.toggle("menu-style.buttons", "Restyle game buttons", false);
        accent = config.color("menu-style.accent", "Accent colour", 0xFF55FFFF);
    }

    /** The settings in the order the click GUI lists them. */
    public Config.Setting[] settings() {
        return new Config.Setting[] {centered, splash, spacing, buttons, accent};
    }
}
