/*
 * Stand-in of the 1.8.9 game's own player: its connection (sendQueue), chat, and the state the
 * overlays show: it wears a pumpkin, stands in a portal, in water, inside a block and on fire,
 * holds a sword and has a speed effect.
 */
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.world.World;

/** Stand-in: the player of this client. */
public class EntityPlayerSP extends AbstractClientPlayer {
    public final NetHandlerPlayClient sendQueue;
    public float timeInPortal = 0.5F;
    public boolean inWater = true;
    public boolean insideBlock = true;
    protected final Minecraft mc;

    public EntityPlayerSP(Minecraft mcIn, World worldIn, NetHandlerPlayClient netHandler) {
        super(worldIn, new com.mojang.authlib.GameProfile(mcIn.getSession().getUsername()));
        mc = mcIn;
        sendQueue = netHandler;
        isBurning = true;
        inventory.armorInventory[3] = new ItemStack(Item.PUMPKIN);
        inventory.mainInventory.set(0, new ItemStack(Item.DIAMOND_SWORD));
        inventory.mainInventory.set(1, new ItemStack(Item.BOW));
        inventory.mainInventory.set(2, new ItemStack(Item.APPLE));
        inventory.mainInventory.set(3, new ItemStack(Item.FILLED_MAP));
        inventory.mainInventory.set(4, new ItemStack(Item.FISHING_ROD));
        inventory.mainInventory.set(5, new ItemStack(Item.POTION));
        activePotions.add("Speed");
        dataWatcher.addObject(7, 0x7CAFC6);
    }

    public void sendChatMessage(String message) {
        sendQueue.addToSendQueue(new C01PacketChatMessage(message));
    }
}
