/*
 * Stand-in of the game's local player: a player with the client's play listener, present while a
 * level is loaded; without a profile of its own it takes the client's.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

/** Stand-in: the local player. */
public class LocalPlayer extends Player {
    public ClientPacketListener connection;
    private boolean showDeathScreen = true;
    private boolean doLimitedCrafting;

    public LocalPlayer() {
        this(Minecraft.getInstance().getGameProfile());
    }

    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    public boolean shouldShowDeathScreen() {
        return showDeathScreen;
    }

    public boolean getDoLimitedCrafting() {
        return doLimitedCrafting;
    }
}
