/*
 * Stand-in of the game's base of the client's configuration and play listeners: the client, the
 * connection and the world session's telemetry (none for a listener made without a cookie).
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.telemetry.WorldSessionTelemetryManager;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;

/** Stand-in: a client packet listener. */
public abstract class ClientCommonPacketListenerImpl implements PacketListener {
    protected final Minecraft minecraft;
    protected final Connection connection;
    protected final WorldSessionTelemetryManager telemetryManager;

    protected ClientCommonPacketListenerImpl(Minecraft minecraft, Connection connection, CommonListenerCookie cookie) {
        this.minecraft = minecraft;
        this.connection = connection;
        telemetryManager = cookie == null ? null : cookie.telemetryManager();
    }

    public Connection getConnection() {
        return connection;
    }
}
