/*
 * Inventory counters: how many items of one id the local player carries, and how many potions
 * whose effects include one effect id, over every inventory slot.
 */
package neutron.spi.port;

/** Item and potion counts of the local player's inventory. */
public interface InventoryCounters {

    /** The number of items with the resource id, such as "minecraft:arrow". */
    int items(String id);

    /** The number of potions carrying the effect id, such as "minecraft:instant_health". */
    int potions(String effect);
}
