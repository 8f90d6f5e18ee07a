/*
 * The themed title menu and loading splash, drawn on any Canvas in GUI units. The title menu is a
 * centered column: singleplayer, multiplayer and realms across the full width, options and quit
 * side by side with the language button left of them, and the client's own pages (settings,
 * wardrobe, accounts) in a row of three below; the account chip (head and name) sits top right.
 * Layout computes those rectangles for a screen size and spacing, so the drawing and the click
 * test share one geometry. The splash is a plain backdrop with the status line, a progress bar when
 * progress is known (0..1; negative means unknown) and slots for the screen's own buttons below.
 * Port and Host connect an adapter's title screen to the client: the adapter (Port) is given the
 * client's side (Host).
 */
package neutron.core.ui.theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import neutron.core.portable.ui.PixelRect;
import neutron.spi.Canvas;

/** Themed title menu and loading splash. */
public final class ThemeScreens {
    private static final String FONT = "medium";
    private static final float WIDTH = 200;
    private static final float HEIGHT = 20;
    private static final int PANEL = 0xB0101418;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFA0A8B0;

    private ThemeScreens() {
    }

    /** What a title-menu button does; label is its caption when the game gives none. */
    public enum Action {
        SINGLE("Singleplayer"),
        MULTI("Multiplayer"),
        REALMS("Minecraft Realms"),
        OPTIONS("Options..."),
        QUIT("Quit Game"),
        LANGUAGE("Language"),
        SETTINGS("Neutron"),
        WARDROBE("Wardrobe"),
        ACCOUNTS("Accounts"),
        CHIP("Account");

        public final String label;

        Action(String label) {
            this.label = label;
        }
    }

    /** An adapter's themed title screen, which the client connects to itself. */
    public interface Port {
        /** Connects the themed screens to host; null disconnects and restores the game's menu. */
        void bindThemeScreens(Host host);
    }

    /** The client's side of the themed title screen. */
    public interface Host {
        MenuStyle menuStyle();

        /** The active account's head (64 ARGB pixels, 8 rows of 8), or null. */
        Object accountHead();

        /** Opens the click GUI on the page for action. */
        void titlePage(Action action);

        boolean hasAccounts();
    }

    /** The title menu's button rectangles for one screen size and spacing. */
    public static final class Layout {
        public final Map<Action, PixelRect> buttons = new EnumMap<>(Action.class);

        public Layout(int width, int height, float spacing) {
            float gap = 4 * spacing;
            float row = HEIGHT + gap;
            float left = (width - WIDTH) / 2;
            float top = Math.max(40, Math.min(height / 4f + 48, height - 5 * row - 8));
            float half = (WIDTH - gap) / 2;
            float third = (WIDTH - 2 * gap) / 3;
            buttons.put(Action.SINGLE, new PixelRect(left, top, WIDTH, HEIGHT));
            buttons.put(Action.MULTI, new PixelRect(left, top + row, WIDTH, HEIGHT));
            buttons.put(Action.REALMS, new PixelRect(left, top + 2 * row, WIDTH, HEIGHT));
            buttons.put(Action.OPTIONS, new PixelRect(left, top + 3 * row, half, HEIGHT));
            buttons.put(Action.QUIT, new PixelRect(left + half + gap, top + 3 * row, half, HEIGHT));
            buttons.put(Action.LANGUAGE, new PixelRect(left - gap - HEIGHT, top + 3 * row, HEIGHT, HEIGHT));
            buttons.put(Action.SETTINGS, new PixelRect(left, top + 4 * row, third, HEIGHT));
            buttons.put(Action.WARDROBE, new PixelRect(left + third + gap, top + 4 * row, third, HEIGHT));
            buttons.put(Action.ACCOUNTS, new PixelRect(left + 2 * (third + gap), top + 4 * row, third, HEIGHT));
            buttons.put(Action.CHIP, new PixelRect(width - 104, 4, 100, HEIGHT));
        }

        /** The action whose rectangle holds the point, or null. */
        public Action hit(int x, int y) {
            for (Map.Entry<Action, PixelRect> entry : buttons.entrySet()) {
                if (entry.getValue().contains(x, y)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /** The button slots of a themed splash, below its progress bar. */
    public static final class SplashLayout {
        private final List<PixelRect> buttons;

        SplashLayout(List<PixelRect> buttons) {
            this.buttons = Collections.unmodifiableList(buttons);
        }

        /** The slot of the i-th button. */
        public PixelRect button(int i) {
            return buttons.get(i);
        }
    }

    /**
     * Draws the title menu: a dimming layer, the client's name, the buttons whose actions have a
     * label (hovered ones highlighted), the account chip when CHIP has one, and the version.
     */
    public static void title(Canvas canvas, MenuStyle style, Layout layout, int width, int height,
                             int mouseX, int mouseY, Map<Action, String> labels, String username,
                             Object head, String version) {
        canvas.rect(0, 0, width, height, 0x66000000);
        PixelRect first = layout.buttons.get(Action.SINGLE);
        centered(canvas, "NEUTRON", 24, width / 2f, first.y - 44, style.accent.argb());
        for (Map.Entry<Action, String> entry : labels.entrySet()) {
            PixelRect rect = layout.buttons.get(entry.getKey());
            if (entry.getKey() == Action.CHIP) {
                chip(canvas, style, rect, username, head, rect.contains(mouseX, mouseY));
            } else {
                button(canvas, style, rect, entry.getValue(), rect.contains(mouseX, mouseY), true);
            }
        }
        canvas.text(FONT, 8, "Minecraft " + version, 4, height - 12, MUTED, -1, 0);
    }

    /**
     * Draws the splash backdrop, the status line and (for progress 0..1) the progress bar, and
     * returns the slots for buttonCount buttons.
     */
    public static SplashLayout splash(Canvas canvas, MenuStyle style, int width, int height, String status,
                                      float progress, int buttonCount) {
        canvas.rect(0, 0, width, height, 0xFF101418);
        float middle = height / 2f;
        centered(canvas, "NEUTRON", 24, width / 2f, middle - 60, style.accent.argb());
        centered(canvas, status, 9, width / 2f, middle - 14, TEXT);
        float left = (width - WIDTH) / 2;
        if (progress >= 0) {
            canvas.rect(left, middle + 4, WIDTH, 4, 0xFF2A2F36);
            canvas.rect(left, middle + 4, WIDTH * Math.min(1, progress), 4, style.accent.argb());
        }
        List<PixelRect> slots = new ArrayList<>();
        float gap = 4 * style.spacing.getFloat();
        for (int i = 0; i < buttonCount; i++) {
            slots.add(new PixelRect(left, middle + 20 + i * (HEIGHT + gap), WIDTH, HEIGHT));
        }
        return new SplashLayout(slots);
    }

    /** One themed button: a dark panel, accent-tinted with an accent underline when hovered. */
    public static void button(Canvas canvas, MenuStyle style, PixelRect rect, String label, boolean hovered,
                              boolean enabled) {
        int accent = style.accent.argb();
        canvas.rect(rect.x, rect.y, rect.width, rect.height, PANEL);
        if (hovered && enabled) {
            canvas.rect(rect.x, rect.y, rect.width, rect.height, 0x30000000 | accent & 0xFFFFFF);
            canvas.rect(rect.x, rect.y + rect.height - 1, rect.width, 1, accent);
        }
        float size = Math.min(9, rect.height * 0.45f);
        float textWidth = canvas.textWidth(FONT, size, label);
        canvas.text(FONT, size, label, rect.x + Math.max(2, (rect.width - textWidth) / 2),
                rect.y + (rect.height - canvas.lineHeight(FONT, size)) / 2 + 1,
                enabled ? TEXT : MUTED, rect.width - 4, 0x80000000);
    }

    private static void chip(Canvas canvas, MenuStyle style, PixelRect rect, String username, Object head,
                             boolean hovered) {
        canvas.rect(rect.x, rect.y, rect.width, rect.height, hovered ? 0xD0202830 : PANEL);
        float textLeft = rect.x + 4;
        if (head instanceof int[] pixels && pixels.length == 64) {
            float cell = (rect.height - 4) / 8;
            for (int i = 0; i < 64; i++) {
                canvas.rect(rect.x + 2 + (i % 8) * cell, rect.y + 2 + (i / 8) * cell, cell, cell,
                        0xFF000000 | pixels[i]);
            }
            textLeft = rect.x + rect.height + 2;
        }
        canvas.text(FONT, 8, username, textLeft, rect.y + (rect.height - canvas.lineHeight(FONT, 8)) / 2 + 1,
                hovered ? style.accent.argb() : TEXT, rect.x + rect.width - textLeft - 2, 0);
    }

    private static void centered(Canvas canvas, String text, float size, float centerX, float y, int argb) {
        canvas.text(FONT, size, text, centerX - canvas.textWidth(FONT, size, text) / 2, y, argb, -1, 0x80000000);
    }
}
