/*
 * Stand-in of the game's item: its translation key and the damage it takes before it breaks.
 */
package net.minecraft.world.item;

/** Stand-in: an item. */
public class Item {
    private final String descriptionId;
    private final int maxDamage;

    public Item(String descriptionId, int maxDamage) {
        this.descriptionId = descriptionId;
        this.maxDamage = maxDamage;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getMaxDamage() {
        return maxDamage;
    }
}
