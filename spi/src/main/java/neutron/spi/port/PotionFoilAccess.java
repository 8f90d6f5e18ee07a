/*
 * Potion foil hooks, offered only when they attached.
 */
package neutron.spi.port;

/** Potion foil control. */
public interface PotionFoilAccess {

    /**
     * Whether potions show the enchantment glint: always (true), never (false), or as the game
     * decides (null).
     */
    void setFoil(Boolean foil);
}
