/*
 * The client's user interface in the 1.8.9 game: the module registry, the click GUI (pages for the
 * modules, the menu style, the wardrobe, accounts, server connections and the HUD editor), the HUD
 * the modules draw, module key binds and the "share screen" capture. The click GUI is drawn in
 * GUI units onto the whole framebuffer through the Renderer; its rows are rebuilt on every frame
 * from the current settings, and a click goes to the row under the pointer as the last frame laid
 * it out. Settings are saved when the click GUI closes, before quitting and on panic.
 */
package neutron.core.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import neutron.core.game.GameAccessImpl;
import neutron.core.module.Module;
import neutron.core.module.config.Config;
import neutron.core.module.config.DocumentFiles;
import neutron.core.module.hud.CpsModule;
import neutron.core.module.mods.connections.ServerConnectionsModule;
import neutron.core.portable.accounts.GameAccounts;
import neutron.core.portable.cosmetics.LocalCosmeticStore;
import neutron.core.portable.ui.PixelRect;
import neutron.core.replay.export.FrameCapture;
import neutron.core.ui.render.MenuCanvas;
import neutron.core.ui.render.Renderer;
import neutron.core.ui.theme.MenuStyle;
import neutron.core.ui.theme.ThemeScreens;

/** Click GUI, module registry and HUD of the 1.8.9 client. */
public final class NeutronUi {
    private static final String FONT = "medium";
    private static final int ROW = 14;
    private final GameAccessImpl game;
    private final Config config;
    private final Renderer renderer;
    private final Modules modules;
    private final CpsModule cps;
    private final ClickGui clickGui;

    /**
     * Builds the UI with its own modules (CPS) registered, then hands the registry to register,
     * which adds the rest.
     */
    public NeutronUi(GameAccessImpl game, Config config, Consumer<Modules> register) {
        this.game = game;
        this.config = config;
        renderer = new Renderer(game);
        modules = new Modules(config);
        cps = new CpsModule(config);
        modules.register(cps);
        clickGui = new ClickGui(new Gui(new MenuStyle(config),
                config.key("gui.menu-key", "Menu key", Keyboard.KEY_RSHIFT)));
        register.accept(modules);
    }

    public ClickGui getClickGui() {
        return clickGui;
    }

    public Modules getModuleManager() {
        return modules;
    }

    /** The renderer whose font the tab list uses for numeric ping. */
    public Renderer tabPingFont() {
        return renderer;
    }

    /** The renderer the themed menus draw with. */
    public Renderer menuRenderer() {
        return renderer;
    }

    /** Switches the named module on or off. */
    public void toggleModule(String name) {
        Module module = modules.definition(name);
        if (module != null) {
            module.enabled.set(!module.enabled.isOn());
        }
    }

    /** Writes the settings when they changed; true when they were written. */
    public boolean saveSettings() {
        try {
            return config.save();
        } catch (IOException failure) {
            System.err.println("[Neutron] could not save settings: " + failure);
            return false;
        }
    }

    /** A key pressed with no screen open: the menu key opens the click GUI, binds flip modules. */
    public void onKeyPressed(int keyCode) {
        if (keyCode == clickGui.gui.menuKey) {
            game.openClickGui();
            return;
        }
        for (Module module : modules.all()) {
            if (module.bind.code() == keyCode) {
                module.enabled.set(!module.enabled.isOn());
            }
        }
    }

    public void onTick() {
        clickGui.ticks++;
    }

    /** Draws the modules' HUD elements in GUI units (width by height). */
    public void renderHud(int width, int height, float partialTicks) {
        if (cps.isEnabled()) {
            float scale = game.displayWidth() / (float) width;
            renderer.text(cps.text(), Math.min(cps.x.getFloat(), width - 8), Math.min(cps.y.getFloat(), height - 8),
                    9, scale, cps.color.argb(), 0x80000000);
        }
    }

    /** Resource packs reloaded: the glyph textures are made again when next drawn. */
    public void onResourceReload() {
        renderer.dispose();
    }

    /**
     * Saves a picture of the current screen when the player asked for one in the click GUI: the
     * framebuffer is cleared, redraw draws the screen alone, and the pixels go to shares/ beside
     * the settings as a PNG.
     */
    public void captureScreen(Runnable redraw) {
        if (!clickGui.shareRequested || game.isClickGuiOpen()) {
            return;
        }
        clickGui.shareRequested = false;
        int[] size = game.framebufferSize();
        ByteBuffer pixels = BufferUtils.createByteBuffer(size[0] * size[1] * 4);
        try (FrameCapture capture = FrameCapture.begin()) {
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            redraw.run();
            GL11.glReadPixels(0, 0, size[0], size[1], GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        }
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size[1]; y++) {
            for (int x = 0; x < size[0]; x++) {
                int i = (x + y * size[0]) * 4;
                image.setRGB(x, size[1] - 1 - y, (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8
                        | pixels.get(i + 2) & 255);
            }
        }
        try {
            Path folder = config.file().toAbsolutePath().getParent().resolve("shares");
            DocumentFiles.ensureDirectory(folder);
            ImageIO.write(image, "png", folder.resolve("share-" + System.currentTimeMillis() + ".png").toFile());
        } catch (IOException failure) {
            System.err.println("[Neutron] could not save the shared screen: " + failure);
        }
    }

    /** Draws the click GUI; width and height are the screen's size in GUI units. */
    public void renderClickGui(int mouseX, int mouseY, int width, int height, float partialTicks) {
        int[] frame = game.framebufferSize();
        float sx = frame[0] / (float) width;
        float sy = frame[1] / (float) height;
        renderer.begin(frame[0], frame[1]);
        try {
            MenuCanvas canvas = new MenuCanvas(renderer, sx, sy);
            canvas.pushTransform(0, 0, sx, sy, 0);
            try {
                clickGui.draw(canvas, mouseX, mouseY, width, height);
            } finally {
                canvas.popTransform();
            }
        } finally {
            renderer.end();
        }
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
        clickGui.click(mouseX, mouseY, button);
    }

    public void mouseReleased(int mouseX, int mouseY, int state) {
        clickGui.dragging = false;
    }

    public void mouseScrolled(int x, int y, int wheel) {
        clickGui.scroll = Math.max(0, clickGui.scroll - Integer.signum(wheel));
    }

    /** A key typed in the click GUI; true when the GUI is to close (Escape or the menu key). */
    public boolean keyTyped(char typedChar, int keyCode) {
        return clickGui.key(typedChar, keyCode);
    }

    /** The click GUI closed: editing ends and the settings are saved. */
    public void onClickGuiClosed() {
        clickGui.capturing = null;
        clickGui.dragging = false;
        if (clickGui.page == Page.HUD) {
            clickGui.page = Page.MODULES;
        }
        saveSettings();
    }

    /** Frees the GL resources the UI made. */
    public void dispose() {
        renderer.dispose();
    }

    /** The registered modules, found by display name. */
    public static final class Modules {
        private final Config config;
        private final List<Module> list = new CopyOnWriteArrayList<>();
        private volatile Runnable availabilityListener;

        Modules(Config config) {
            this.config = config;
        }

        /** The settings the modules store their values in. */
        public Config config() {
            return config;
        }

        public void register(Module module) {
            list.add(module);
            module.onAvailabilityChange(() -> {
                Runnable listener = availabilityListener;
                if (listener != null) {
                    listener.run();
                }
            });
        }

        /** The module with that display name, or null. */
        public Module definition(String displayName) {
            for (Module module : list) {
                if (module.name.equals(displayName)) {
                    return module;
                }
            }
            return null;
        }

        public List<Module> all() {
            return List.copyOf(list);
        }

        /** Called whenever a registered module's availability changes. */
        public void setAvailabilityListener(Runnable listener) {
            availabilityListener = listener;
        }
    }

    /** The click GUI's look and its opening key. */
    public static final class Gui {
        public final MenuStyle style;
        /** LWJGL key code that opens (and closes) the click GUI. */
        public volatile int menuKey;
        private final Config.Key key;

        Gui(MenuStyle style, Config.Key key) {
            this.style = style;
            this.key = key;
            this.menuKey = key.code();
        }
    }

    enum Page { MODULES, STYLE, WARDROBE, ACCOUNTS, CONNECTIONS, HUD }

    /** One line of a page: a caption, a value and what a click on it does. */
    private record Row(String text, String value, IntConsumer click) {
    }

    /** The click GUI: tabs on the left, the page's rows on the right. */
    public final class ClickGui {
        public final Gui gui;
        private volatile GameAccounts accounts;
        private volatile LocalCosmeticStore cosmetics;
        private volatile ServerConnectionsModule connections;
        private final Config.Text cape = config.text("cosmetics.cape", "Cape", "");
        private Page page = Page.MODULES;
        private int scroll;
        private Module expanded;
        private Config.Setting capturing;
        private boolean dragging;
        private boolean shareRequested;
        private int ticks;
        private final List<PixelRect> hitBoxes = new ArrayList<>();
        private final List<IntConsumer> hitActions = new ArrayList<>();

        ClickGui(Gui gui) {
            this.gui = gui;
        }

        public void accounts(GameAccounts value) {
            accounts = value;
        }

        public void localCosmetics(LocalCosmeticStore value) {
            cosmetics = value;
        }

        /** Shows the page a title-menu action stands for. */
        public void titlePage(ThemeScreens.Action action) {
            page = switch (action) {
                case SETTINGS -> Page.STYLE;
                case WARDROBE -> Page.WARDROBE;
                case ACCOUNTS, CHIP -> Page.ACCOUNTS;
                default -> Page.MODULES;
            };
            scroll = 0;
        }

        /** Shows the server connections page for module. */
        public void openServerConnections(ServerConnectionsModule module) {
            connections = module;
            page = Page.CONNECTIONS;
            scroll = 0;
        }

        /** True while the HUD editor page is open. */
        public boolean isEditingHud() {
            return page == Page.HUD && game.isClickGuiOpen();
        }

        private List<Row> rows() {
            List<Row> rows = new ArrayList<>();
            switch (page) {
                case MODULES -> {
                    for (Module module : modules.all()) {
                        rows.add(new Row(module.name, !module.isAvailable() ? "unavailable"
                                : module.enabled.isOn() ? "On" : "Off", button -> {
                                    if (button == 0) {
                                        module.enabled.set(!module.enabled.isOn());
                                    } else {
                                        expanded = expanded == module ? null : module;
                                    }
                                }));
                        if (expanded == module) {
                            settingRow(rows, module.bind);
                            module.settings().forEach(setting -> settingRow(rows, setting));
                        }
                    }
                }
                case STYLE -> {
                    for (Config.Setting setting : gui.style.settings()) {
                        settingRow(rows, setting);
                    }
                    settingRow(rows, gui.key);
                    rows.add(new Row("Share screen", "next screen", button -> {
                        shareRequested = true;
                        game.closeScreen();
                    }));
                }
                case WARDROBE -> {
                    rows.add(new Row("No cape", cape.get().isEmpty() ? "selected" : "", button -> cape.set("")));
                    if (cosmetics != null) {
                        for (String name : cosmetics.capes()) {
                            rows.add(new Row(name, name.equals(cape.get()) ? "selected" : "", button -> cape.set(name)));
                        }
                    }
                }
                case ACCOUNTS -> {
                    GameAccounts current = accounts;
                    if (current == null) {
                        rows.add(new Row("Accounts are not available", "", button -> { }));
                    } else {
                        for (GameAccounts.Account account : current.accounts()) {
                            rows.add(new Row(account.name(), account.name().equals(current.activeName())
                                    ? "active" : "", button -> current.activate(account)));
                        }
                    }
                }
                case CONNECTIONS -> {
                    ServerConnectionsModule module = connections;
                    if (module == null) {
                        rows.add(new Row("Server connections are not available", "", button -> { }));
                    } else {
                        settingRow(rows, module.enabled);
                        module.settings().forEach(setting -> settingRow(rows, setting));
                        if (!module.isPackageInstalled()) {
                            rows.add(new Row("The proxy needs netty's proxy handler", "", button -> { }));
                        }
                        module.recent().forEach(address -> rows.add(new Row("  " + address, "", button -> { })));
                    }
                }
                case HUD -> rows.add(new Row("Drag the HUD elements; Esc ends", "", button -> { }));
                default -> {
                }
            }
            return rows;
        }

        private void settingRow(List<Row> rows, Config.Setting setting) {
            boolean editing = capturing == setting;
            String value = editing ? setting instanceof Config.Key ? "press a key"
                    : setting.display() + (ticks / 6 % 2 == 0 ? "_" : "") : setting.display();
            rows.add(new Row("  " + setting.label, value, button -> {
                if (button == 0 && (setting instanceof Config.Key || setting instanceof Config.Text)) {
                    capturing = setting;
                } else {
                    setting.click(button);
                }
            }));
        }

        void draw(MenuCanvas canvas, int mouseX, int mouseY, int width, int height) {
            hitBoxes.clear();
            hitActions.clear();
            int accent = gui.style.accent.argb();
            if (page == Page.HUD) {
                if (dragging) {
                    cps.x.set(mouseX);
                    cps.y.set(mouseY);
                }
                hit(canvas, new PixelRect(0, 0, width, 14), 0xC0101418, "HUD editor: drag the elements, Esc ends",
                        "", accent, button -> { });
                return;
            }
            float left = Math.max(4, (width - 340) / 2f);
            float top = Math.max(4, (height - 230) / 2f);
            canvas.rect(0, 0, width, height, 0x80000000);
            canvas.rect(left, top, 340, 230, 0xE0101418);
            Page[] pages = Page.values();
            for (int i = 0; i < pages.length; i++) {
                Page target = pages[i];
                hit(canvas, new PixelRect(left + 4, top + 4 + i * 18, 76, 16),
                        target == page ? 0x60000000 | accent & 0xFFFFFF : 0x40FFFFFF,
                        target.name().charAt(0) + target.name().substring(1).toLowerCase(), "", 0xFFFFFFFF,
                        button -> {
                            page = target;
                            scroll = 0;
                            capturing = null;
                        });
            }
            List<Row> rows = rows();
            int visible = (230 - 8) / ROW;
            scroll = Math.min(scroll, Math.max(0, rows.size() - visible));
            for (int i = scroll; i < rows.size() && i < scroll + visible; i++) {
                Row row = rows.get(i);
                PixelRect rect = new PixelRect(left + 84, top + 4 + (i - scroll) * ROW, 252, ROW - 1);
                hit(canvas, rect, rect.contains(mouseX, mouseY) ? 0x30FFFFFF : 0x18FFFFFF, row.text(), row.value(),
                        accent, row.click());
            }
        }

        private void hit(MenuCanvas canvas, PixelRect rect, int fill, String text, String value, int valueColor,
                         IntConsumer click) {
            canvas.rect(rect.x, rect.y, rect.width, rect.height, fill);
            canvas.text(FONT, 8, text, rect.x + 3, rect.y + 2, 0xFFFFFFFF, rect.width - (value.isEmpty() ? 6 : 60), 0);
            float valueWidth = canvas.textWidth(FONT, 8, value);
            canvas.text(FONT, 8, value, rect.x + rect.width - valueWidth - 3, rect.y + 2, valueColor, -1, 0);
            hitBoxes.add(rect);
            hitActions.add(click);
        }

        void click(int x, int y, int button) {
            if (page == Page.HUD && button == 0) {
                float width = renderer.textWidth(cps.text(), 9);
                if (new PixelRect(cps.x.getFloat(), cps.y.getFloat(), width, 10).contains(x, y)) {
                    dragging = true;
                    return;
                }
            }
            for (int i = 0; i < hitBoxes.size(); i++) {
                if (hitBoxes.get(i).contains(x, y)) {
                    hitActions.get(i).accept(button);
                    return;
                }
            }
        }

        /** True when the GUI is to close. */
        boolean key(char typedChar, int keyCode) {
            Config.Setting editing = capturing;
            if (editing instanceof Config.Key key) {
                key.set(keyCode == Keyboard.KEY_ESCAPE ? 0 : keyCode);
                if (key == gui.key) {
                    gui.menuKey = key.code();
                }
                capturing = null;
                return false;
            }
            if (editing instanceof Config.Text text) {
                String value = text.get();
                if (keyCode == Keyboard.KEY_BACK) {
                    text.set(value.isEmpty() ? value : value.substring(0, value.length() - 1));
                } else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_ESCAPE) {
                    capturing = null;
                } else if (typedChar >= 32 && typedChar != 127) {
                    text.set(value + typedChar);
                }
                return false;
            }
            return keyCode == Keyboard.KEY_ESCAPE || keyCode == gui.menuKey;
        }
    }
}
