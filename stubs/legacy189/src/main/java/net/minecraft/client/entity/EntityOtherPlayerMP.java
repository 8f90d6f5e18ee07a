/*
 * Stand-in of the 1.8.9 game's other players, as the client shows them.
 */
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.World;

/** Stand-in: another player. */
public class EntityOtherPlayerMP extends AbstractClientPlayer {
    public EntityOtherPlayerMP(World worldIn, GameProfile profile) {
        super(worldIn, profile);
    }
}
