/*
 * What ModernScreenFactory hands the events of its generated screens to, each with the kind of the
 * screen that received it. Coordinates are the game's GUI coordinates; key codes and mouse buttons
 * are the game's native ones; modifiers are already normalised (ModernInput.normalizeModifiers).
 * A true result means the event was handled, so the screen skips the game's own handling of it.
 */
package neutron.adapter.common.screen;

import neutron.spi.ScreenKind;

/** Receives the events of the factory's screens. */
public interface ScreenCallbacks {

    /** Draws the screen with the game's graphics object, the pointer at mouseX, mouseY. */
    void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks);

    /** The input method's text being composed, with the cursor at index cursor. */
    default boolean preedit(ScreenKind kind, String text, int cursor) {
        return false;
    }

    /** Whether the screen takes text input now. */
    default boolean inputCaptured(ScreenKind kind) {
        return false;
    }

    /** A key pressed (press) or released. */
    boolean key(ScreenKind kind, int key, int scancode, int modifiers, boolean press);

    /** A typed character (code point). */
    boolean character(ScreenKind kind, int codePoint, int modifiers);

    /** A mouse button pressed (press, doubleClick when it repeats a click) or released. */
    boolean button(ScreenKind kind, double x, double y, int button, int modifiers, boolean press,
            boolean doubleClick);

    /** The pointer moved to x, y. */
    boolean move(ScreenKind kind, double x, double y);

    /** The pointer dragged to x, y by dx, dy with button held. */
    boolean drag(ScreenKind kind, double x, double y, int button, int modifiers, double dx,
            double dy);

    /** The wheel turned by horizontal and vertical with the pointer at x, y. */
    boolean scroll(ScreenKind kind, double x, double y, double horizontal, double vertical);

    /** The screen was taken down. */
    void closed(ScreenKind kind);
}
