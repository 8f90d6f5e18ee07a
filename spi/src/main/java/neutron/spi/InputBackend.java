/*
 * Key bindings in the caller's binding codes (see Keys): whether a binding is held, its display
 * name, registering a binding in the game's Controls screen, and the translation and tracking the
 * adapter's hooks drive. A backend that does no translation or tracking keeps the defaults.
 */
package neutron.spi;

import java.util.OptionalInt;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/** The game's key bindings. */
public interface InputBackend {

    /** Whether the binding's key or button is held. */
    boolean down(int binding);

    /** The binding's name as the game shows it. */
    String displayName(int binding);

    /**
     * Registers a binding in the game's Controls screen: get reads the configured binding, set
     * receives a change made there, change runs after it. Closing the result removes it.
     */
    AutoCloseable register(String name, int binding, IntSupplier get, IntConsumer set,
                           Runnable change) throws Exception;

    /** The game's native key code for a keyboard binding. */
    default OptionalInt nativeKey(int binding) {
        return OptionalInt.empty();
    }

    /** The binding of a native key code. */
    default OptionalInt keyboardBinding(int physicalKey) {
        return OptionalInt.empty();
    }

    /** The binding of a native mouse button. */
    default OptionalInt mouseBinding(int nativeButton) {
        return OptionalInt.empty();
    }

    /** The caller's modifier bits for the game's native modifier bits. */
    default int modifiers(int raw) {
        return raw;
    }

    /** Whether a native key action is a repeat. */
    default boolean repeat(int action) {
        return false;
    }

    /** A screen opened or closed. */
    default void setScreenOpen(boolean open) {}

    /** Keys held now no longer count as pressed for gameplay until released. */
    default void invalidateGameplay() {}

    /** Forgets every held key and queued press. */
    default void reset() {}

    /** Runs before the game's own tick handles its bindings. */
    default void beforeVanillaTick(SessionEvents events) {}

    /** Delivers the queued presses and releases to events while gameplay holds. */
    default void tick(SessionEvents events, BooleanSupplier gameplay) {}
}
