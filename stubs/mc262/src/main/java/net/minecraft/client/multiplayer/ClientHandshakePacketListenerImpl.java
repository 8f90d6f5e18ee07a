/*
 * Stand-in of the game's login listener: on login success it moves the connection to the
 * configuration phase with the profile and session the server sent.
 */
package net.minecraft.client.multiplayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.telemetry.TelemetryEventSender;
import net.minecraft.client.telemetry.WorldSessionTelemetryManager;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.server.ServerLinks;
import net.minecraft.world.flag.FeatureFlags;

/** Stand-in: the login listener. */
public class ClientHandshakePacketListenerImpl implements PacketListener {
    private final Connection connection;
    private final Minecraft minecraft;

    public ClientHandshakePacketListenerImpl(Connection connection, Minecraft minecraft) {
        this.connection = connection;
        this.minecraft = minecraft;
    }

    public void handleLoginFinished(ClientboundLoginFinishedPacket packet) {
        var telemetry = new WorldSessionTelemetryManager(TelemetryEventSender.DISABLED, false, Duration.ZERO, null,
                packet.sessionId());
        var cookie = new CommonListenerCookie(new LevelLoadTracker(), packet.gameProfile(), telemetry,
                ClientRegistryLayer.createRegistryAccess().compositeAccess(), FeatureFlags.DEFAULT_FLAGS, null, null,
                minecraft.gui.screen(), new HashMap<>(), null, Map.of(), ServerLinks.EMPTY, new HashMap<>(), false);
        connection.setupInboundProtocol(ConfigurationProtocols.CLIENTBOUND,
                new ClientConfigurationPacketListenerImpl(minecraft, connection, cookie));
        // This stub sends the server no login-acknowledged packet, unlike the game, which sends
        // one as the outbound side moves to configuration.
        connection.setupOutboundProtocol(ConfigurationProtocols.SERVERBOUND);
    }
}
