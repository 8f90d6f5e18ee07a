/*
 * Events that take keys while a screen is open: consumeNativeKey is offered each press first and
 * may take it from the game, screenKey receives the key with its modifiers. dispatch hands a
 * screen key to any SessionEvents, falling back to key for those that don't take screen keys.
 */
package neutron.spi;

/** SessionEvents that handle keys on screens. */
public interface ScreenKeyEvents extends SessionEvents {

    /** Whether the caller takes this key press, so the game does not see it. */
    boolean consumeNativeKey(int binding, boolean press, boolean alt, int modifiers);

    /** A key pressed or released on a screen, with its modifiers. */
    default void screenKey(int binding, boolean press, boolean alt, int modifiers) {
        key(binding, press, alt);
    }

    /** Delivers a screen key to target: to screenKey where it takes them, otherwise to key. */
    static void dispatch(SessionEvents target, int binding, boolean press, boolean alt,
                         int modifiers) {
        if (target instanceof ScreenKeyEvents keys) {
            keys.screenKey(binding, press, alt, modifiers);
        } else {
            target.key(binding, press, alt);
        }
    }
}
