/*
 * Toggle Sprint and Toggle Sneak: while held, the game reads the sprint or sneak key as pressed.
 */
package neutron.spi.port;

import neutron.spi.HookInstaller;

/** Held sprint and sneak. */
public interface ToggleSprintAccess {

    /** Whether the key hooks are active on this installer. */
    boolean available(HookInstaller installer);

    /** Holds sprint and sneak; false releases them to the keys. */
    void hold(boolean sprint, boolean sneak);
}
