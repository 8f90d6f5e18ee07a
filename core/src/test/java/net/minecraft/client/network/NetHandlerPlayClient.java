/* Test fake of the 1.8.9 play handler for ReplayPlaybackTest: the join makes the world. */
package net.minecraft.client.network;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;

/**
 * Implements INetHandler so each packet's processPacket can cast the handler back to this class:
 * the join packet calls handleJoinGame, and the time packet reaches the world through minecraft.
 */
public class NetHandlerPlayClient implements INetHandler {
    public final Minecraft minecraft;

    /**
     * Only minecraft is kept; the screen, connection and profile are accepted and dropped.
     */
    public NetHandlerPlayClient(Minecraft minecraft, GuiScreen screen, NetworkManager connection, GameProfile profile) {
        this.minecraft = minecraft;
    }

    public void handleJoinGame() {
        // Each join replaces theWorld with a new WorldClient whose worldTime starts at 0.
        minecraft.loadWorld(new WorldClient());
    }
}
