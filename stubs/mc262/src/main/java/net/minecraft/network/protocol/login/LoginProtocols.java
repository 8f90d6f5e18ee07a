/*
 * Stand-in of the game's login protocol: the packets a client receives while logging in.
 */
package net.minecraft.network.protocol.login;

import java.util.List;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.PacketCodec;
import net.minecraft.network.protocol.PacketFlow;

/** Stand-in: the login protocol. */
public final class LoginProtocols {
    public static final ProtocolInfo CLIENTBOUND = new ProtocolInfo(ConnectionProtocol.LOGIN, PacketFlow.CLIENTBOUND,
            new PacketCodec(List.of(ClientboundLoginFinishedPacket.class)));

    private LoginProtocols() {
    }
}
