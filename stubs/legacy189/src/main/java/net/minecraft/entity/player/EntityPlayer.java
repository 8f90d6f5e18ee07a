/*
 * Stand-in of the 1.8.9 game's player: the inventory, the held item and the item in use.
 */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** Stand-in: a player. */
public abstract class EntityPlayer extends EntityLivingBase {
    public final InventoryPlayer inventory = new InventoryPlayer();
    private final GameProfile gameProfile;
    private ItemStack itemInUse;
    private int itemInUseCount;

    protected EntityPlayer(World worldIn, GameProfile profile) {
        super(worldIn);
        gameProfile = profile;
    }

    @Override
    public String getName() {
        return gameProfile.getName();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public ItemStack getCurrentArmor(int slot) {
        return inventory.armorItemInSlot(slot);
    }

    public ItemStack getHeldItem() {
        return inventory.getCurrentItem();
    }

    public ItemStack getItemInUse() {
        return itemInUse;
    }

    public int getItemInUseCount() {
        return itemInUseCount;
    }

    public void setItemInUse(ItemStack stack, int duration) {
        itemInUse = stack;
        itemInUseCount = duration;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Only clears the item at zero; the game also finishes the use there and drops it when the
        // held item changes.
        if (itemInUseCount > 0 && --itemInUseCount == 0) {
            itemInUse = null;
        }
    }
}
