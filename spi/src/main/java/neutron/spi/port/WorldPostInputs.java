/*
 * Inputs of the world post effects: the open screen and its kind, and the local player's health.
 */
package neutron.spi.port;

/** Post-effect inputs. */
public interface WorldPostInputs {

    /** The open screen, or null. */
    Object screen();

    /** The kind of the screen. */
    Menu kind(Object screen);

    /** Health as a fraction of the maximum, or NaN without a player, with the GUI hidden or in spectator. */
    float healthFraction();

    /** Kinds of screen. */
    enum Menu { INVENTORY, CHAT, PAUSE, CONTAINER, OTHER }
}
