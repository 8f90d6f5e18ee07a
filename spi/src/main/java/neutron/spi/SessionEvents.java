/*
 * What the hooks deliver to the caller while a session is installed: ticks, key presses in
 * binding codes (see Keys), typed text, gameplay pointer presses and scrolls in framebuffer
 * pixels, the HUD and owned screens to draw, an owned screen's text focus and input method
 * composition, a screen closing, a screen capture and a resource reload. All of them arrive on the client thread.
 */
package neutron.spi;

/** Game events delivered to the caller. */
public interface SessionEvents {

    /** One client tick. */
    void tick();

    /** One client tick; focused tells whether the game window has focus. */
    default void tick(boolean focused) {
        tick();
    }

    /** A binding pressed or released during gameplay; alt tells whether Alt was held. */
    void key(int binding, boolean press, boolean alt);

    /** A typed character (code point) on an owned screen. */
    void text(int code);

    /** A mouse button pressed or released during gameplay, at pixel x, y. */
    void pointer(float x, float y, int button, boolean press);

    /** The wheel turned by amount lines during gameplay, at pixel x, y. */
    void scroll(float x, float y, double amount);

    /** A screen is being drawn; running renderer draws it again, for the caller to capture. */
    void captureScreen(Runnable renderer);

    /** Draws the HUD onto the frame. */
    void hud(Frame frame);

    /** Draws the owned screen of that kind, with the pointer at GUI coordinates. */
    void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY);

    /** Whether a text field of the owned screen of that kind has focus, so the screen takes text input. */
    default boolean textFocused(ScreenKind screen) {
        return false;
    }

    /** The text the input method is composing on the owned screen of that kind, the cursor at index cursor. */
    default void preedit(ScreenKind screen, String text, int cursor) {
    }

    /** The owned screen of that kind was closed. */
    void closed(ScreenKind screen);

    /** The game reloaded its resources. */
    void resourcesReloaded();
}
