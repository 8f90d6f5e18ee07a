/*
 * Stand-in of the game's login success packet: the player's profile and the world session id (26.1
 * sends none); it ends the login phase. 26.4 sends a byte more, which the stand-in drops.
 */
package net.minecraft.network.protocol.login;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.protocol.Packet;

/** Stand-in: login success. */
public record ClientboundLoginFinishedPacket(GameProfile gameProfile, UUID sessionId)
        implements Packet<ClientHandshakePacketListenerImpl> {
    /** 26.1: the profile alone, without a session id. */
    public ClientboundLoginFinishedPacket(GameProfile gameProfile) {
        this(gameProfile, null);
    }

    /** 26.4: with a byte more. */
    public ClientboundLoginFinishedPacket(GameProfile gameProfile, UUID sessionId, byte flags) {
        this(gameProfile, sessionId);
    }

    @Override
    public void handle(ClientHandshakePacketListenerImpl listener) {
        listener.handleLoginFinished(this);
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
