/*
 * Stand-in of the 1.8.9 game's client world: the entities the server placed (the player, Alex, a
 * zombie in front of the player and a dropped sword), its tick (time and entities; the shape the
 * replay freeze site cancels) and block changes handed to the renderer (the broken block's bits fly).
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.main.Server;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.BlockPos;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.world.World;

/** Stand-in: the world as the client has it. */
public class WorldClient extends World {
    private final Minecraft mc;

    public WorldClient(NetHandlerPlayClient netHandler, Minecraft mcIn) {
        mc = mcIn;
        worldAccesses.add(mcIn.renderGlobal);
    }

    /** The entities around the player as it joins. */
    public void populate(EntityPlayerSP player) {
        loadedEntityList.add(player);
        EntityOtherPlayerMP alex = new EntityOtherPlayerMP(this, new GameProfile("Alex"));
        alex.setEntityId(3);
        alex.setPositionAndRotation(2.5, 64, 4.5, 180, 0);
        alex.inventory.armorInventory[2] = new ItemStack(Item.CHESTPLATE);
        loadedEntityList.add(alex);
        EntityZombie zombie = new EntityZombie(this);
        zombie.setEntityId(Server.MOB);
        zombie.setPositionAndRotation(0.5, 64, 3.5, 180, 0);
        loadedEntityList.add(zombie);
        EntityItem item = new EntityItem(this, -1.5, 64, 2.5, new ItemStack(Item.DIAMOND_SWORD));
        item.setEntityId(4);
        loadedEntityList.add(item);
        mc.objectMouseOver = new MovingObjectPosition(zombie);
    }

    /** One tick: time passes and every entity updates. */
    public void tick() {
        worldTime++;
        for (Entity entity : loadedEntityList) {
            entity.onUpdate();
        }
    }

    /** The server changed the block at pos. */
    public void invalidateRegionAndSetBlock(BlockPos pos) {
        placedBlocks.put(pos.toString(), Block.STONE);
        mc.renderGlobal.markBlockForUpdate(pos);
        spawnParticle(EnumParticleTypes.BLOCK_CRACK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0, 0, 0);
    }
}
