/*
 * Binding codes as the caller stores them: a keyboard key is its LWJGL 2 key code, a mouse button
 * n is n - 100 (the left button is -100), as the 1.8.9 game stores its bindings.
 */
package neutron.spi;

/** Binding codes. */
public final class Keys {

    /** The binding code of mouse button 0; button n is MOUSE_BASE + n. */
    public static final int MOUSE_BASE = -100;

    private Keys() {}

    /** Whether the binding is a mouse button. */
    public static boolean isMouse(int binding) {
        return binding < 0;
    }

    /** The mouse button of a mouse binding. */
    public static int mouseButton(int binding) {
        return binding - MOUSE_BASE;
    }
}
