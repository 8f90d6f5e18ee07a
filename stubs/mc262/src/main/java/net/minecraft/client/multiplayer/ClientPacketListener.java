/*
 * Stand-in of the game's play-state packet listener: its connection, the player list by profile
 * id, and the chat messages and commands the client sent, kept in order in place of packets, and
 * the waypoints the server sent. A listener a connection's configuration made also holds what the
 * server said on join (levels, view and simulation distance, online mode, secure chat), the
 * registries and feature flags of configuration, and handles the packets the stand-in acts on:
 * join makes the level and the local player and connects the client through this listener, then
 * chunks, the view centre, the player's position, health and the level's time reach them. An
 * animate packet of a critical or magic critical hit starts a tracking emitter of its particles.
 */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.waypoints.ClientWaypointManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ClockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in: the client's packet listener in play. */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** Chat messages sent, in order. */
    public final List<String> sentChat = new CopyOnWriteArrayList<>();
    /** Commands sent (without the slash), in order. */
    public final List<String> sentCommands = new CopyOnWriteArrayList<>();
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    public ClientPacketListener(Connection connection) {
        super(Minecraft.getInstance(), connection, null);
        localGameProfile = minecraft.getGameProfile();
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of());
        enabledFeatures = FeatureFlags.DEFAULT_FLAGS;
    }

    /** Declared here too, where the code names it. */
    @Override
    public Connection getConnection() {
        return super.getConnection();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    /** Lists a player, as a player info packet does. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().id(), info);
    }

    public void sendChat(String message) {
        sentChat.add(message);
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }

    // Replay: a listener of a configured connection, what the server said on join, and the
    // handlers of the packets the stand-in acts on.
    private final GameProfile localGameProfile;
    private final RegistryAccess.Frozen registryAccess;
    private final FeatureFlagSet enabledFeatures;
    private volatile Set<ResourceKey<Level>> levels = Set.of();
    private volatile int serverChunkRadius = 3;
    private volatile int serverSimulationDistance = 12;
    private volatile boolean onlineMode;
    private volatile boolean enforcesSecureChat;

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
        return players.values();
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return players.values();
    }

    public void handleLogin(ClientboundLoginPacket packet) {
        var spawn = packet.commonPlayerSpawnInfo();
        levels = packet.levels();
        serverChunkRadius = packet.chunkRadius();
        serverSimulationDistance = packet.simulationDistance();
        onlineMode = packet.onlineMode();
        enforcesSecureChat = packet.enforcesSecureChat();
        var level = new ClientLevel(spawn.dimension(), spawn.dimensionType(),
                new ClientLevel.ClientLevelData(packet.hardcore(), spawn.isFlat()), spawn.seed(), spawn.isDebug(),
                spawn.seaLevel());
        minecraft.setLevel(level);
        level.removeEntity(minecraft.player);
        LocalPlayer player = new LocalPlayer(level, localGameProfile);
        player.setId(packet.playerId());
        minecraft.player = player;
        level.addEntity(player);
        minecraft.gameMode = new MultiPlayerGameMode(spawn.gameType(), spawn.previousGameType());
        minecraft.setCameraEntity(player);
        minecraft.pendingConnection = null;
        minecraft.connect(minecraft.getCurrentServer(), this);
    }

    public void handleSetChunkCacheCenter(ClientboundSetChunkCacheCenterPacket packet) {
        minecraft.level.getChunkSource().updateViewCenter(packet.x(), packet.z());
    }

    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        minecraft.level.getChunkSource().replaceWithPacketData(new LevelChunk(minecraft.level, packet.x(), packet.z()));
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

    // Visual render hooks: the hit particles of an animate packet.
    public void handleAnimate(ClientboundAnimatePacket packet) {
        Entity entity = packet.getEntity();
        ParticleEngine particles = Minecraft.getInstance().particleEngine;
        if (packet.getAction() == ClientboundAnimatePacket.CRITICAL_HIT) {
            particles.createTrackingEmitter(entity, ParticleTypes.CRIT);
        } else if (packet.getAction() == ClientboundAnimatePacket.MAGIC_CRITICAL_HIT) {
            particles.createTrackingEmitter(entity, ParticleTypes.ENCHANTED_HIT);
        }
    }

    // Locator bar: the waypoints the server sends.
    private final ClientWaypointManager waypointManager = new ClientWaypointManager();

    public ClientWaypointManager getWaypointManager() {
        return waypointManager;
    }
}
