/*
 * Stand-in of the game's play listener: what the server said on join (levels, view and simulation
 * distance, online mode, secure chat), the registries and feature flags of configuration, the
 * player list, and the handlers of the packets the stand-in acts on: join makes the level and the
 * local player, then chunks, the view centre, the player's position, health and the level's time
 * reach them.
 */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ClockState;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in: the play listener. */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    private final GameProfile localGameProfile;
    private final RegistryAccess.Frozen registryAccess;
    private final FeatureFlagSet enabledFeatures;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private Set<ResourceKey<Level>> levels = Set.of();
    private int serverChunkRadius = 3;
    private int serverSimulationDistance = 12;
    private boolean onlineMode;
    private boolean enforcesSecureChat;

    public ClientPacketListener(Minecraft minecraft, Connection connection, CommonListenerCookie cookie) {
        super(minecraft, connection, cookie);
        localGameProfile = cookie.localGameProfile();
        registryAccess = cookie.receivedRegistries();
        enabledFeatures = cookie.enabledFeatures();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }

    public Set<ResourceKey<Level>> levels() {
        return levels;
    }

    public boolean enforcesSecureChat() {
        return enforcesSecureChat;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return playerInfoMap.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public void handleLogin(ClientboundLoginPacket packet) {
        var spawn = packet.commonPlayerSpawnInfo();
        levels = packet.levels();
        serverChunkRadius = packet.chunkRadius();
        serverSimulationDistance = packet.simulationDistance();
        onlineMode = packet.onlineMode();
        enforcesSecureChat = packet.enforcesSecureChat();
        minecraft.setLevel(new ClientLevel(spawn.dimension(), spawn.dimensionType(),
                new ClientLevel.ClientLevelData(packet.hardcore(), spawn.isFlat()), spawn.seed(), spawn.isDebug(),
                spawn.seaLevel()));
        LocalPlayer player = new LocalPlayer(localGameProfile);
        player.setId(packet.playerId());
        player.connection = this;
        minecraft.player = player;
        minecraft.level.addEntity(player);
        minecraft.gameMode = new MultiPlayerGameMode(spawn.gameType(), spawn.previousGameType());
        minecraft.setCameraEntity(player);
        minecraft.pendingConnection = null;
    }

    public void handleSetChunkCacheCenter(ClientboundSetChunkCacheCenterPacket packet) {
        minecraft.level.getChunkSource().updateViewCenter(packet.x(), packet.z());
    }

    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        minecraft.level.getChunkSource().replaceWithPacketData(new LevelChunk(packet.x(), packet.z()));
    }

    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        var change = packet.change();
        minecraft.player.setPos(change.x(), change.y(), change.z());
        minecraft.player.setYRot(change.yRot());
        minecraft.player.setXRot(change.xRot());
    }

    public void handleSetHealth(ClientboundSetHealthPacket packet) {
        minecraft.player.setHealth(packet.health());
        minecraft.player.getFoodData().setFoodLevel(packet.food());
        minecraft.player.getFoodData().setSaturation(packet.saturation());
    }

    public void handleSetTime(ClientboundSetTimePacket packet) {
        minecraft.level.getLevelData().setGameTime(packet.gameTime());
        packet.clocks().forEach((clock, state) -> minecraft.level.clockManager().set(clock,
                new ClockState(state.totalTicks(), state.partialTick(), state.rate())));
    }
}
