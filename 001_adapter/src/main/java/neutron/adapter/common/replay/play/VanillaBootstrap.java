/*
 * Rebuilds the vanilla client packet listener on a replay connection through reflective bindings,
 * so recorded packets can be fed to the client. loginProfile decodes the recorded login-success
 * payload to recover the game profile, which install then passes into the listener it builds.
 * offlineJoin is a separate static helper that rewrites a join packet. Every reflective lookup
 * goes through the ReplayBindings taken from the transport. The protocol number picks the
 * constructor shapes: 763 switches straight to play, while every other protocol builds a
 * configuration listener around a CommonListenerCookie.
 */
package neutron.adapter.common.replay.play;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reconstructs the vanilla client listener on the replay connection. Protocol
 * 763 goes straight to play; later protocols start in configuration.
 */
final class VanillaBootstrap {

    /**
     * Slash-separated internal class names, passed to the bindings as owner names or concatenated
     * into the member descriptors below.
     */
    static final String MC = "net/minecraft/client/Minecraft";
    static final String MP = "net/minecraft/client/multiplayer/";
    static final String SCREEN = "net/minecraft/client/gui/screens/Screen";
    static final String TELE = "net/minecraft/client/telemetry/";
    static final String PROFILE = "com/mojang/authlib/GameProfile";
    static final String PACKET = "net/minecraft/network/protocol/Packet";
    static final String INFO = "net/minecraft/network/ProtocolInfo";
    static final String PROTOCOL = "net/minecraft/network/ConnectionProtocol";
    static final String CONFIG = "net/minecraft/network/protocol/configuration/ConfigurationProtocols";

    final EmbeddedTransport transport;
    final ReplayBindings bindings;
    final int protocol;
    final Object mc;
    final Object menu;

    /**
     * Takes the bindings from the transport, so every reflective call uses the same resolver as
     * the connection it drives; mc and menu are passed unchanged into the listener constructors.
     */
    VanillaBootstrap(EmbeddedTransport transport, int protocol, Object mc, Object menu) {
        this.transport = transport;
        this.bindings = transport.b;
        this.protocol = protocol;
        this.mc = mc;
        this.menu = menu;
    }

    /**
     * Parses the recorded login-success packet with the protocol's own login
     * decoding and returns its game profile. The packet must consume the whole
     * payload.
     */
    Object loginProfile(byte[] payload) throws Exception {
        // The wrapped buffer is released in the finally block on every path, including a decode
        // failure and a failed completeness check.
        var buffer = transport.wrap(payload);
        try {
            Object packet;
            if (protocol == 763) {
                // 1.20.1 reads the packet id itself and creates the packet
                // through ConnectionProtocol.
                var buf = "net/minecraft/network/FriendlyByteBuf";
                var wrapped = bindings.construct(buf, "(Lio/netty/buffer/ByteBuf;)V", buffer);
                var id = bindings.call(buf + "#readVarInt()I", wrapped);
                // The LOGIN protocol and the transport's flow choose the packet class for the id
                // that was just read.
                packet = bindings.call(PROTOCOL + "#createPacket(Lnet/minecraft/network/protocol/PacketFlow;IL"
                        + buf + ";)Lnet/minecraft/network/protocol/Packet;",
                        bindings.field(PROTOCOL + "#LOGIN", null), transport.flow, id, wrapped);
            } else {
                // Other protocols decode through the codec of the clientbound login ProtocolInfo,
                // straight from the raw buffer, with no separate id read here.
                var logins = bindings.field(
                        "net/minecraft/network/protocol/login/LoginProtocols#CLIENTBOUND", null);
                var codec = bindings.call(INFO + "#codec()Lnet/minecraft/network/codec/StreamCodec;", logins);
                packet = bindings.call("net/minecraft/network/codec/StreamDecoder#decode(Ljava/lang/Object;)Ljava/lang/Object;",
                        codec, buffer);
            }
            // Both the expected class and its accessor name differ between protocol 763 and the
            // rest, so the same test picks both here and in the accessor call below.
            var success = "net/minecraft/network/protocol/login/Clientbound"
                    + (protocol == 763 ? "GameProfilePacket" : "LoginFinishedPacket");
            // A packet of any other type fails, and so do leftover bytes: the payload must be
            // exactly one login-success packet, or IOException is thrown.
            if (!bindings.type(success).isInstance(packet)
                    || (Integer) bindings.type("io/netty/buffer/ByteBuf").getMethod("readableBytes").invoke(buffer) != 0) {
                throw new IOException("Expected a complete recorded login success");
            }
            return bindings.call(success + (protocol == 763 ? "#getGameProfile" : "#gameProfile")
                    + "()Lcom/mojang/authlib/GameProfile;", packet);
        } finally {
            transport.release(buffer);
        }
    }

    /**
     * From protocol 776 on, rebuilds an online-mode join packet with its two
     * trailing flags cleared; otherwise returns the packet unchanged.
     */
    static Object offlineJoin(ReplayBindings b, int protocol, Object join)
            throws ReflectiveOperationException {
        var type = "net/minecraft/network/protocol/game/ClientboundLoginPacket";
        // Protocols below 776, and packets that are already offline, are returned as the same
        // object with no copy made.
        if (protocol < 776 || !(Boolean) b.field(type + "#onlineMode", join)) return join;
        // Every other field is read back from the original and passed in constructor order. The
        // descriptor lists twelve parameters, and the last two are the flags forced to false, so
        // the descriptor and the argument list must change together.
        return b.construct(type, "(IZLjava/util/Set;IIIZZZLnet/minecraft/network/"
                        + "protocol/game/CommonPlayerSpawnInfo;ZZ)V",
                b.field(type + "#playerId", join), b.field(type + "#hardcore", join),
                b.field(type + "#levels", join), b.field(type + "#maxPlayers", join),
                b.field(type + "#chunkRadius", join), b.field(type + "#simulationDistance", join),
                b.field(type + "#reducedDebugInfo", join), b.field(type + "#showDeathScreen", join),
                b.field(type + "#doLimitedCrafting", join),
                b.field(type + "#commonPlayerSpawnInfo", join), false, false);
    }

    /** Installs the client listener and switches the connection to its protocol. */
    void install(Object gameProfile, boolean hasServerData) throws Exception {
        // The telemetry manager uses the DISABLED sender, a false flag, a zero duration and a null
        // string; protocol 776 and later take an extra UUID, which is random on each install.
        var telemetry = bindings.field(TELE + "TelemetryEventSender#DISABLED", null);
        var session = TELE + "WorldSessionTelemetryManager";
        var telemetryArguments = "(L" + TELE + "TelemetryEventSender;ZLjava/time/Duration;Ljava/lang/String;";
        var telemetryManager = protocol >= 776
                ? bindings.construct(session, telemetryArguments + "Ljava/util/UUID;)V",
                        telemetry, false, Duration.ZERO, null, UUID.randomUUID())
                : bindings.construct(session, telemetryArguments + ")V",
                        telemetry, false, Duration.ZERO, null);
        var connection = transport.connection;
        // Protocol 763 has no configuration phase. The play listener is built directly with a
        // placeholder ServerData, the connection is switched to PLAY and then given the listener,
        // and the method returns.
        if (protocol == 763) {
            var data = MP + "ServerData";
            var server = bindings.construct(data, "(Ljava/lang/String;Ljava/lang/String;Z)V",
                    "Replay", "", false);
            var listener = bindings.construct(MP + "ClientPacketListener",
                    "(L" + MC + ";L" + SCREEN + ";Lnet/minecraft/network/Connection;L" + data + ";L" + PROFILE
                            + ";L" + session + ";)V", mc, menu, connection, server, gameProfile, telemetryManager);
            bindings.call("net/minecraft/network/Connection#setProtocol(Lnet/minecraft/network/"
                    + "ConnectionProtocol;)V", connection,
                    bindings.field(PROTOCOL + "#PLAY", null));
            bindings.call("net/minecraft/network/Connection#setListener(Lnet/minecraft/network/"
                    + "PacketListener;)V", connection, listener);
            return;
        }

        // Other protocols start in configuration, and their cookie needs a registry access, the
        // default feature flags and empty server links. The composite registry view comes from a
        // freshly created layered access.
        var layers = bindings.call(MP + "ClientRegistryLayer#createRegistryAccess()L"
                + "net/minecraft/core/LayeredRegistryAccess;", null);
        var registries = bindings.call("net/minecraft/core/LayeredRegistryAccess"
                + "#compositeAccess()Lnet/minecraft/core/RegistryAccess$Frozen;", layers);
        var flags = bindings.field("net/minecraft/world/flag/FeatureFlags#DEFAULT_FLAGS", null);
        var links = bindings.field("net/minecraft/server/ServerLinks#EMPTY", null);
        // Shared descriptor for the eleven parameters that both cookie constructors have in
        // common; each argument list below must line up with it position by position.
        var commonArguments = "L" + PROFILE + ";L" + session + ";Lnet/minecraft/core/RegistryAccess$"
                + "Frozen;Lnet/minecraft/world/flag/FeatureFlagSet;Ljava/lang/String;L"
                + MP + "ServerData;L" + SCREEN + ";Ljava/util/Map;"
                + "Lnet/minecraft/client/gui/components/ChatComponent$State;"
                + "Ljava/util/Map;Lnet/minecraft/server/ServerLinks;";
        Object cookie;
        // Protocol 769 takes exactly these eleven arguments, with null in the String and
        // ServerData slots and menu as the Screen.
        if (protocol == 769) {
            cookie = bindings.construct(MP + "CommonListenerCookie", "(" + commonArguments + ")V",
                    gameProfile, telemetryManager, registries, flags, null, null, menu,
                    new HashMap<>(), null, Map.of(), links);
        } else {
            // When hasServerData is false the ServerData slot is null; otherwise a placeholder
            // entry of type OTHER is created.
            var data = hasServerData ? bindings.construct(MP + "ServerData",
                    "(Ljava/lang/String;Ljava/lang/String;L" + MP
                            + "ServerData$Type;)V", "Neutron Replay",
                    "neutron-replay.invalid",
                    bindings.field(MP + "ServerData$Type#OTHER", null)) : null;
            // This shape wraps the common eleven with a leading LevelLoadTracker and a trailing
            // Map and boolean, giving fourteen values.
            var trackerArguments = "(L" + MP + "LevelLoadTracker;" + commonArguments
                    + "Ljava/util/Map;Z";
            var values = new Object[]{bindings.construct(MP + "LevelLoadTracker", "()V"),
                    gameProfile, telemetryManager, registries, flags, null, data, menu,
                    new HashMap<>(), null, Map.of(), links, new HashMap<>(), true};
            // From protocol 778 a SuggestionBox parameter is appended. The array is copied one
            // slot longer, from 14 to 15, and EMPTY fills the last slot, so the descriptor and the
            // values stay matched.
            if (protocol >= 778) {
                trackerArguments += "L" + "net/minecraft/commands/SuggestionBox;";
                values = Arrays.copyOf(values, values.length + 1);
                values[values.length - 1] = bindings.field("net/minecraft/commands/SuggestionBox#EMPTY", null);
            }
            cookie = bindings.construct(MP + "CommonListenerCookie", trackerArguments + ")V", values);
        }

        var listener = bindings.construct(MP + "ClientConfigurationPacketListenerImpl",
                "(L" + MC + ";Lnet/minecraft/network/Connection;L" + MP + "CommonListenerCookie;)V",
                mc, connection, cookie);
        // The inbound side gets the clientbound configuration protocol together with the listener,
        // and the outbound side gets the serverbound one, so both directions are in configuration
        // when install returns.
        bindings.call("net/minecraft/network/Connection#setupInboundProtocol(Lnet/minecraft/network/"
                + "ProtocolInfo;Lnet/minecraft/network/PacketListener;)V", connection,
                bindings.field(CONFIG + "#CLIENTBOUND", null), listener);
        bindings.call("net/minecraft/network/Connection#setupOutboundProtocol(Lnet/minecraft/network/"
                + "ProtocolInfo;)V", connection,
                bindings.field(CONFIG + "#SERVERBOUND", null));
    }
}
