/*
 * Stand-in of the 1.8.9 game's client-side packet handler: joining makes the world, the player and
 * its controller and shows the terrain screen until the player's position arrives; chat goes to
 * the chat (or the action bar), velocity, animation, metadata and block changes reach the world's
 * entities and renderer, and the player list, its header and footer, titles and plugin messages
 * reach the HUD. handleChat, handleEntityVelocity and handleCustomPayload are the shapes their
 * hook sites match.
 */
package net.minecraft.client.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiDownloadTerrain;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S01PacketJoinGame;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.network.play.server.S08PacketPlayerPosLook;
import net.minecraft.network.play.server.S0BPacketAnimation;
import net.minecraft.network.play.server.S12PacketEntityVelocity;
import net.minecraft.network.play.server.S1CPacketEntityMetadata;
import net.minecraft.network.play.server.S23PacketBlockChange;
import net.minecraft.network.play.server.S2BPacketChangeGameState;
import net.minecraft.network.play.server.S38PacketPlayerListItem;
import net.minecraft.network.play.server.S3FPacketCustomPayload;
import net.minecraft.network.play.server.S45PacketTitle;
import net.minecraft.network.play.server.S47PacketPlayerListHeaderFooter;
import net.minecraft.util.ChatComponentText;

/** Stand-in: the client's play packet handler. */
public class NetHandlerPlayClient implements INetHandler {
    private final Minecraft gameController;
    private final NetworkManager netManager;
    private final Map<String, NetworkPlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private WorldClient clientWorldController;

    public NetHandlerPlayClient(Minecraft mcIn, GuiScreen previousScreen, NetworkManager networkManagerIn,
                                GameProfile profileIn) {
        gameController = mcIn;
        netManager = networkManagerIn;
    }

    /**
     * Unlike the game, whose handlers first pass the packet to the main thread, each handler here
     * runs on the caller's thread.
     */
    public void handleJoinGame(S01PacketJoinGame packetIn) {
        gameController.playerController = new PlayerControllerMP(gameController, this, packetIn.isCreative());
        clientWorldController = new WorldClient(this, gameController);
        gameController.loadWorld(clientWorldController);
        gameController.thePlayer = new EntityPlayerSP(gameController, clientWorldController, this);
        gameController.thePlayer.setEntityId(packetIn.getEntityId());
        clientWorldController.populate(gameController.thePlayer);
        // Encryption is switched on here at join; in the game it is set up during login, before
        // this packet.
        netManager.enableEncryption();
        gameController.displayGuiScreen(new GuiDownloadTerrain(this));
        gameController.loadingScreen.displayLoadingString("Building terrain");
        for (int progress = 0; progress <= 100; progress += 50) {
            gameController.loadingScreen.setLoadingProgress(progress);
        }
        Main.report("joined the server as entity " + packetIn.getEntityId());
    }

    public void handlePlayerPosLook(S08PacketPlayerPosLook packetIn) {
        EntityPlayerSP player = gameController.thePlayer;
        player.setPositionAndRotation(packetIn.getX(), packetIn.getY(), packetIn.getZ(), packetIn.getYaw(),
                packetIn.getPitch());
        if (gameController.currentScreen instanceof GuiDownloadTerrain) {
            gameController.displayGuiScreen(null);
        }
    }

    public void handleChat(S02PacketChat packetIn) {
        if (packetIn.getType() == 2) {
            gameController.ingameGUI.setRecordPlaying(packetIn.getChatComponent().getFormattedText(), false);
        } else {
            gameController.ingameGUI.getChatGUI().printChatMessage(packetIn.getChatComponent());
        }
    }

    public void handleAnimation(S0BPacketAnimation packetIn) {
        Entity entity = clientWorldController.getEntityByID(packetIn.getEntityID());
        // Only animation type 1 (hurt) acts here; the game also swings arms, wakes players and
        // spawns critical-hit particles for other types.
        if (entity instanceof EntityLivingBase living && packetIn.getAnimationType() == 1) {
            living.performHurtAnimation();
        }
    }

    public void handleEntityVelocity(S12PacketEntityVelocity packetIn) {
        Entity entity = clientWorldController.getEntityByID(packetIn.getEntityID());
        if (entity != null) {
            entity.setVelocity(packetIn.getMotionX() / 8000.0D, packetIn.getMotionY() / 8000.0D,
                    packetIn.getMotionZ() / 8000.0D);
        }
    }

    public void handleEntityMetadata(S1CPacketEntityMetadata packetIn) {
        Entity entity = clientWorldController.getEntityByID(packetIn.getEntityId());
        if (entity != null) {
            entity.getDataWatcher().updateWatchedObjectsFromList(packetIn.func_149376_c());
        }
    }

    public void handleBlockChange(S23PacketBlockChange packetIn) {
        clientWorldController.invalidateRegionAndSetBlock(packetIn.getBlockPosition());
    }

    public void handleChangeGameState(S2BPacketChangeGameState packetIn) {
        if (packetIn.getGameState() == 3) {
            // Only state 3 is handled, and any value but 1 counts as survival; the game handles
            // more states and maps values to any game mode.
            gameController.playerController.setCreative(packetIn.func_149137_d() == 1.0F);
            Main.show("game mode", packetIn.func_149137_d() == 1.0F ? "creative" : "survival");
        }
    }

    public void handlePlayerListItem(S38PacketPlayerListItem packetIn) {
        for (int i = 0; i < packetIn.getNames().size(); i++) {
            String name = packetIn.getNames().get(i);
            String shown = packetIn.getDisplayNames().get(i);
            playerInfoMap.put(name, new NetworkPlayerInfo(new GameProfile(name), packetIn.getPings().get(i),
                    shown.isEmpty() ? null : new ChatComponentText(shown)));
        }
    }

    public void handlePlayerListHeaderFooter(S47PacketPlayerListHeaderFooter packetIn) {
        gameController.ingameGUI.getTabList().setHeader(packetIn.getHeader());
        gameController.ingameGUI.getTabList().setFooter(packetIn.getFooter());
    }

    public void handleTitle(S45PacketTitle packetIn) {
        gameController.ingameGUI.displayTitle(packetIn.getTitle(), packetIn.getSubtitle());
    }

    public void handleCustomPayload(S3FPacketCustomPayload packetIn) {
        Main.show("plugin message", packetIn.getChannelName() + ", " + packetIn.getBufferData().readableBytes() + " bytes");
    }

    public void addToSendQueue(Packet packet) {
        netManager.sendPacket(packet);
    }

    public NetworkManager getNetworkManager() {
        return netManager;
    }

    public Collection<NetworkPlayerInfo> getPlayerInfoMap() {
        // A copy here; the game returns its map's live values, keyed by UUID.
        return new ArrayList<>(playerInfoMap.values());
    }

    public NetworkPlayerInfo getPlayerInfo(String name) {
        return playerInfoMap.get(name);
    }
}
