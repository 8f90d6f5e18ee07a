/*
 * Stand-in of the 1.8.9 game's player controller: attacking an entity (which hurts it) and using
 * the held item, the shapes the combat, particle and item-use sites match.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** Stand-in: the player's actions in the world. */
public class PlayerControllerMP {
    private final Minecraft mc;
    private boolean creative;

    public PlayerControllerMP(Minecraft mcIn, NetHandlerPlayClient netHandler, boolean creative) {
        mc = mcIn;
        this.creative = creative;
    }

    public boolean isInCreativeMode() {
        return creative;
    }

    public void setCreative(boolean creativeMode) {
        creative = creativeMode;
    }

    /** The player hits targetEntity. */
    public void attackEntity(EntityPlayer playerIn, Entity targetEntity) {
        Main.show("attack", playerIn.getName() + " hit " + targetEntity.getName());
        if (targetEntity instanceof EntityLivingBase living) {
            living.performHurtAnimation();
        }
    }

    /** The player uses itemStackIn; true when it was used. */
    public boolean sendUseItem(EntityPlayer playerIn, World worldIn, ItemStack itemStackIn) {
        playerIn.setItemInUse(itemStackIn, itemStackIn.getMaxItemUseDuration());
        Main.show("item used", itemStackIn.getDisplayName() + ", swing " + playerIn.swingProgressInt);
        return true;
    }
}
