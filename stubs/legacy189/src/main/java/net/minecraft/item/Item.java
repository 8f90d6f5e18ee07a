/*
 * Stand-in of the 1.8.9 game's items, those the stand-in's player carries: each with its name, how
 * it is used and for how long, and whether it glints.
 */
package net.minecraft.item;

/** Stand-in: a kind of item. */
public class Item {
    public static final Item PUMPKIN = new Item("Pumpkin", EnumAction.NONE, 0, false);
    public static final Item DIAMOND_SWORD = new Item("Diamond Sword", EnumAction.BLOCK, 72000, true);
    public static final Item BOW = new Item("Bow", EnumAction.BOW, 72000, false);
    public static final Item APPLE = new Item("Apple", EnumAction.EAT, 32, false);
    public static final Item FILLED_MAP = new Item("Map", EnumAction.NONE, 0, false);
    public static final Item CHESTPLATE = new Item("Iron Chestplate", EnumAction.NONE, 0, true);
    public static final Item FISHING_ROD = new ItemFishingRod();
    public static final Item POTION = new ItemPotion();
    private final String name;
    private final EnumAction action;
    private final int useDuration;
    private final boolean enchanted;

    protected Item(String name, EnumAction action, int useDuration, boolean enchanted) {
        this.name = name;
        this.action = action;
        this.useDuration = useDuration;
        this.enchanted = enchanted;
    }

    public String getItemStackDisplayName(ItemStack stack) {
        return name;
    }

    public EnumAction getItemUseAction(ItemStack stack) {
        return action;
    }

    public int getMaxItemUseDuration(ItemStack stack) {
        return useDuration;
    }

    /** Whether the stack glints (an enchanted item). */
    public boolean hasEffect(ItemStack stack) {
        return enchanted;
    }
}
