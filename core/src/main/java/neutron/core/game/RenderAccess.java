/*
 * Reflective access to the 1.8.9 menus the core decorates: the title menu (its buttons, panorama
 * and the signed-in name) and the multiplayer server list (one added settings button). Each view
 * is an inner class bound when it is made; a game lacking one of its members makes the constructor
 * throw a ReflectiveOperationException, so the caller can go without that view.
 */
package neutron.core.game;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import neutron.core.mapping.Mappings;
import neutron.core.portable.ui.PixelRect;
import neutron.spi.UnresolvedSymbolException;

/** Title menu and multiplayer screen access. */
public final class RenderAccess {
    private static final String BUTTON = "net/minecraft/client/gui/GuiButton";
    private final GameAccessImpl game;

    RenderAccess(GameAccessImpl game) {
        this.game = game;
    }

    private Mappings names() {
        return game.mappings();
    }

    private Class<?> type(String mcp) throws ClassNotFoundException {
        try {
            return names().type(mcp, game.loader());
        } catch (UnresolvedSymbolException missing) {
            throw new ClassNotFoundException(missing.getMessage());
        }
    }

    private Field field(Class<?> type, String owner, String name) throws NoSuchFieldException {
        try {
            return names().field(type, owner, name);
        } catch (UnresolvedSymbolException missing) {
            throw new NoSuchFieldException(missing.getMessage());
        }
    }

    private Method method(Class<?> type, String owner, String name, String desc) throws NoSuchMethodException {
        try {
            return names().method(type, owner, name, desc);
        } catch (UnresolvedSymbolException missing) {
            throw new NoSuchMethodException(missing.getMessage());
        }
    }

    /** The fields of GuiButton the views read and write. */
    private class Buttons {
        final Class<?> type;
        final Field id;
        final Field label;
        final Field x;
        final Field y;
        final Field width;
        final Field height;
        final Field visible;
        final Field list;

        Buttons() throws ReflectiveOperationException {
            type = type(BUTTON);
            id = field(type, BUTTON, "id");
            label = field(type, BUTTON, "displayString");
            x = field(type, BUTTON, "xPosition");
            y = field(type, BUTTON, "yPosition");
            width = field(type, BUTTON, "width");
            height = field(type, BUTTON, "height");
            visible = field(type, BUTTON, "visible");
            list = field(type(GameAccessImpl.SCREEN), GameAccessImpl.SCREEN, "buttonList");
        }

        @SuppressWarnings("unchecked")
        List<Object> of(Object screen) {
            return (List<Object>) Mappings.get(list, screen);
        }
    }

    /** The title menu: finding, reading, moving and pressing its buttons, and its panorama. */
    public final class TitleMenu {
        private final Buttons buttons = new Buttons();
        private final Class<?> mainMenu;
        private final Method skybox;
        private final Method actionPerformed;
        private final Method playPressSound;
        private final Method soundHandler;

        public TitleMenu() throws ReflectiveOperationException {
            String menu = "net/minecraft/client/gui/GuiMainMenu";
            String sounds = "net/minecraft/client/audio/SoundHandler";
            mainMenu = type(menu);
            skybox = method(mainMenu, menu, "renderSkybox", "(IIF)V");
            actionPerformed = method(type(GameAccessImpl.SCREEN), GameAccessImpl.SCREEN,
                    "actionPerformed", "(L" + BUTTON + ";)V");
            playPressSound = method(buttons.type, BUTTON, "playPressSound", "(L" + sounds + ";)V");
            soundHandler = method(game.minecraft().getClass(), GameAccessImpl.MC, "getSoundHandler",
                    "()L" + sounds + ";");
        }

        /** The button with buttonId on screen, or null. */
        public Object find(Object screen, int buttonId) {
            for (Object button : buttons.of(screen)) {
                if ((Integer) Mappings.get(buttons.id, button) == buttonId) {
                    return button;
                }
            }
            return null;
        }

        public String label(Object button) {
            return (String) Mappings.get(buttons.label, button);
        }

        /** Draws the title menu's rotating panorama (only on the vanilla title menu). */
        public void panorama(Object screen, int mouseX, int mouseY, float partialTicks) {
            if (mainMenu.isInstance(screen)) {
                Mappings.call(skybox, screen, mouseX, mouseY, partialTicks);
            }
        }

        public String username() {
            return game.username();
        }

        public PixelRect rect(Object widget) {
            return new PixelRect((Integer) Mappings.get(buttons.x, widget), (Integer) Mappings.get(buttons.y, widget),
                    (Integer) Mappings.get(buttons.width, widget), (Integer) Mappings.get(buttons.height, widget));
        }

        public void move(Object widget, PixelRect rect) {
            Mappings.set(buttons.x, widget, (int) rect.x);
            Mappings.set(buttons.y, widget, (int) rect.y);
            Mappings.set(buttons.width, widget, (int) rect.width);
            Mappings.set(buttons.height, widget, (int) rect.height);
        }

        /** Presses button as a click would: the click sound, then the screen's action. */
        public void activate(Object screen, Object button) {
            if (button == null) {
                return;
            }
            Mappings.call(playPressSound, button, Mappings.call(soundHandler, game.minecraft()));
            Mappings.call(actionPerformed, screen, button);
        }

        /** The visible buttons of screen, in their order. */
        public List<?> buttons(Object screen) {
            List<Object> visible = new ArrayList<>();
            for (Object button : buttons.of(screen)) {
                if ((Boolean) Mappings.get(buttons.visible, button)) {
                    visible.add(button);
                }
            }
            return visible;
        }
    }

    /** The settings button the core adds to the multiplayer server list. */
    public final class MultiplayerButton {
        private static final int ID = 0x4E45;
        private final Buttons buttons = new Buttons();
        private final Class<?> serverList;
        private final Constructor<?> create;
        private final Field screenWidth;
        private Object added;
        private Object addedTo;

        public MultiplayerButton() throws ReflectiveOperationException {
            serverList = type("net/minecraft/client/gui/GuiMultiplayer");
            create = buttons.type.getConstructor(int.class, int.class, int.class, int.class, int.class,
                    String.class);
            screenWidth = field(type(GameAccessImpl.SCREEN), GameAccessImpl.SCREEN, "width");
        }

        /** Removes the added button from its screen. */
        public void clear() {
            if (addedTo != null) {
                buttons.of(addedTo).remove(added);
            }
            added = null;
            addedTo = null;
        }

        /** True when button is the one added to screen. */
        public boolean owns(Object screen, Object button) {
            return button != null && button == added && screen == addedTo;
        }

        /**
         * Adds the button (54x20, top right) to the open server list when it lacks it; its label is
         * grey while the package the page needs is not installed.
         */
        public void tick(boolean packageInstalled) {
            Object screen = game.currentScreen();
            if (!serverList.isInstance(screen)) {
                return;
            }
            List<Object> list = buttons.of(screen);
            if (screen != addedTo || !list.contains(added)) {
                try {
                    added = create.newInstance(ID, (Integer) Mappings.get(screenWidth, screen) - 58, 4, 54, 20, "Proxy");
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException(failure);
                }
                list.add(added);
                addedTo = screen;
            }
            Mappings.set(buttons.label, added, packageInstalled ? "Proxy" : "\u00a77Proxy");
        }
    }
}
