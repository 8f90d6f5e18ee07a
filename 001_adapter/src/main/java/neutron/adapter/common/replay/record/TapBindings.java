/*
 * Resolves, once per release, the classes, protocol constants and method handles that the
 * clientbound recording tap uses, and offers small helpers to invoke them. The constructor derives
 * a legacy flag from the release string, and that flag decides which fields are filled: the
 * handles for the ProtocolInfo model are null on the legacy release, and the LegacyObjects helpers
 * exist only there. inbound and incomplete are the queries the tap makes against a decoder or a
 * packet. Every handle call goes through call, which turns checked failures into
 * IllegalStateException.
 */
package neutron.adapter.common.replay.record;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.NameResolver;

/**
 * Release-specific classes, constants and method handles used by the
 * clientbound recording tap.
 */
final class TapBindings {

    /**
     * Slash-separated names that type and the bind helpers resolve through MemberBindings.
     */
    static final String NETWORK = "net/minecraft/network/";
    static final String PACKET = NETWORK + "protocol/Packet";
    static final String FLOW = NETWORK + "protocol/PacketFlow";
    static final String PROTOCOL = NETWORK + "ConnectionProtocol";
    static final String DECODER = NETWORK + "PacketDecoder";
    static final String CONNECTION = NETWORK + "Connection";
    static final String INFO = NETWORK + "ProtocolInfo";
    static final String BUF = NETWORK + "FriendlyByteBuf";

    static final String CTX = "Lio/netty/channel/ChannelHandlerContext;";
    static final String NETBUF = "Lio/netty/buffer/ByteBuf;";
    /**
     * Member keys in owner#name(descriptor) form, the shape the bind helpers accept.
     */
    static final String DECODE = DECODER + "#decode(" + CTX + NETBUF + "Ljava/util/List;)V";
    static final String READ = CONNECTION + "#channelRead0(" + CTX + "L" + PACKET + ";)V";

    static final String BUNDLER = NETWORK + "protocol/BundlerInfo";
    static final String REGISTRY =
            "net/minecraft/network/protocol/configuration/ClientboundRegistryDataPacket";
    static final String CLOSE = CONNECTION + "#channelInactive(" + CTX + ")V";

    /**
     * True only for the release without ProtocolInfo; the fields set below are null wherever their
     * branch does not apply.
     */
    final boolean legacy;
    final Class<?> success, join, local, decoder, registry, finish, reconfigure;
    final Object login, play, configuration, clientbound;
    final MethodHandle channel, reader, length, slice, pipeline, handler, info;
    final MethodHandle flow, phase, entries, data, registryKey;
    final MethodHandle connectionChannel, listenerRegistries;
    final LegacyObjects objects;
    static final String SET_INBOUND =
            CONNECTION + "#setupInboundProtocol(L" + INFO + ";Lnet/minecraft/"
                    + "network/PacketListener;)V";

    private final ClassLoader loader;
    final MemberBindings members;

    TapBindings(String release, ClassLoader loader, NameResolver names)
            throws ReflectiveOperationException {
        // Any release not listed throws before anything is resolved, so an unknown release fails
        // at construction rather than at the first tap call.
        this.legacy = switch (release) {
            case "1.20.1" -> true;
            case "1.21.4", "1.21.11", "26.1", "26.1.1", "26.1.2",
                    "26.2", "26.3", "26.4" -> false;
            default -> throw new IllegalArgumentException("Unsupported release " + release);
        };
        this.loader = loader;
        // MemberBindings must exist before any type or bind helper runs, since all of them go
        // through it.
        this.members = new MemberBindings(release, loader, names);

        success = type(NETWORK + "protocol/login/" + (legacy
                ? "ClientboundGameProfilePacket" : "ClientboundLoginFinishedPacket"));
        join = type(NETWORK + "protocol/game/ClientboundLoginPacket");
        decoder = type(DECODER);
        local = load("io.netty.channel.local.LocalChannel");
        login = constant(PROTOCOL + "#LOGIN");
        play = constant(PROTOCOL + "#PLAY");
        // The legacy release has no configuration protocol, so this constant stays null there.
        configuration = legacy ? null : constant(PROTOCOL + "#CONFIGURATION");
        clientbound = constant(FLOW + "#CLIENTBOUND");

        // Netty handles are found by their plain public names through load, not through
        // MemberBindings.
        channel = library("io.netty.channel.ChannelHandlerContext", "channel", "()Lio/netty/channel/Channel;");
        reader = library("io.netty.buffer.ByteBuf", "readerIndex", "()I");
        length = library("io.netty.buffer.ByteBuf", "readableBytes", "()I");
        slice = library("io.netty.buffer.ByteBuf", "slice", "(II)Lio/netty/buffer/ByteBuf;");
        pipeline = library("io.netty.channel.Channel", "pipeline", "()Lio/netty/channel/ChannelPipeline;");
        handler = library("io.netty.channel.ChannelPipeline", "get",
                "(Ljava/lang/Class;)Lio/netty/channel/ChannelHandler;");
        // On modern releases the decoder holds a ProtocolInfo, and flow and phase are read from
        // it. On legacy the decoder itself carries the flow field, and there is no phase handle.
        info = legacy ? null : getter(DECODER + "#protocolInfo");
        flow = legacy ? getter(DECODER + "#flow")
                : method(INFO + "#flow()L" + FLOW + ";");
        phase = legacy ? null : method(INFO + "#id()L" + PROTOCOL + ";");
        registry = legacy ? null : type(REGISTRY);
        finish = legacy ? null : type(
                "net/minecraft/network/protocol/configuration/ClientboundFinishConfigurationPacket");
        reconfigure = legacy ? null : type(
                "net/minecraft/network/protocol/game/ClientboundStartConfigurationPacket");
        connectionChannel = legacy ? null : getter(CONNECTION + "#channel");
        listenerRegistries = legacy ? null : method(
                "net/minecraft/client/multiplayer/ClientPacketListener#"
                        + "registryAccess()Lnet/minecraft/core/RegistryAccess$Frozen;");
        registryKey = legacy ? null : method(REGISTRY + "#registry()Lnet/minecraft/resources/ResourceKey;");
        entries = legacy ? null : method(REGISTRY + "#entries()Ljava/util/List;");
        data = legacy ? null : method("net/minecraft/core/RegistrySynchronization$"
                + "PackedRegistryEntry#data()Ljava/util/Optional;");
        // Built last because LegacyObjects reads clientbound and uses this instance's bind
        // helpers.
        objects = legacy ? new LegacyObjects(this) : null;
    }

    /**
     * Returns the protocol phase of an inbound decoder if it decodes clientbound traffic, or null
     * otherwise. Modern releases take the phase from the decoder's ProtocolInfo; legacy reads it
     * from the channel attribute. The flow check compares by identity against the CLIENTBOUND
     * constant.
     */
    Object inbound(Object packetDecoder, Object channel) {
        var protocol = legacy ? packetDecoder : call(info, packetDecoder);
        if (call(flow, protocol) != clientbound) return null;
        return legacy ? objects.protocol(channel) : call(phase, protocol);
    }

    /**
     * True when the packet is a registry-data packet and at least one entry has an empty data
     * Optional; any other packet type gives false. It relies on registry, entries and data, which
     * are null on legacy, so it is for modern releases only.
     */
    boolean incomplete(Object packet) {
        if (!registry.isInstance(packet)) return false;
        for (var entry : (List<?>) call(entries, packet)) {
            if (((Optional<?>) call(data, entry)).isEmpty()) return true;
        }
        return false;
    }

    Class<?> load(String internalName) throws ClassNotFoundException {
        // Resolves without initializing the class, so a lookup runs no static initializer.
        return Class.forName(internalName.replace('/', '.'), false, loader);
    }

    Class<?> type(String intermediary) throws ClassNotFoundException {
        return members.type(intermediary);
    }

    MethodType signature(String descriptor) {
        // Descriptor types resolve through the same loader as load, so game and netty classes
        // named in descriptors are found.
        return MethodType.fromMethodDescriptorString(descriptor, loader);
    }

    MethodHandle library(String owner, String name, String descriptor)
            throws ReflectiveOperationException {
        // publicLookup reaches only public classes and methods; it is used here for the netty API
        // alone.
        return MethodHandles.publicLookup()
                .findVirtual(load(owner), name, signature(descriptor));
    }

    Object constant(String assembly) {
        return call(members.bind(assembly, MemberBindings.Kind.GET_STATIC));
    }

    MethodHandle getter(String assembly) {
        return members.bind(assembly, MemberBindings.Kind.GET);
    }

    MethodHandle method(String assembly) {
        return members.bind(assembly, MemberBindings.Kind.VIRTUAL);
    }

    MethodHandle staticMethod(String assembly) {
        return members.bind(assembly, MemberBindings.Kind.STATIC);
    }

    MethodHandle constructor(String assembly) {
        return members.bind(assembly, MemberBindings.Kind.CONSTRUCTOR);
    }

    /**
     * Runtime exceptions and errors pass through unchanged. Any checked Throwable from the handle
     * is wrapped in IllegalStateException, so callers need no throws clause.
     */
    static Object call(MethodHandle method, Object... arguments) {
        try {
            return method.invokeWithArguments(arguments);
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable throwable) {
            throw new IllegalStateException("Replay tap binding failed", throwable);
        }
    }

    /** Only built for the 1.20.1 release. */
    static final class LegacyObjects {
        /**
         * key is the channel attribute under which the connection stores its protocol; direction
         * is always the clientbound constant.
         */
        private final Object key, direction;
        final MethodHandle receiving;
        private final MethodHandle attr, get, id, bundler, unbundle;
        private final MethodHandle buffer, wrap, writeId, write, release;

        LegacyObjects(TapBindings taps) throws ReflectiveOperationException {
            key = taps.constant(CONNECTION + "#ATTRIBUTE_PROTOCOL");
            direction = taps.clientbound;
            receiving = taps.getter(CONNECTION + "#receiving");
            attr = taps.library("io.netty.channel.Channel", "attr",
                    "(Lio/netty/util/AttributeKey;)Lio/netty/util/Attribute;");
            get = taps.library("io.netty.util.Attribute", "get", "()Ljava/lang/Object;");
            id = taps.method(PROTOCOL + "#getPacketId(L" + FLOW + ";L" + PACKET + ";)I");
            bundler = taps.method(PROTOCOL + "#getBundlerInfo(L" + FLOW + ";)L" + BUNDLER + ";");
            unbundle = taps.method(BUNDLER + "#unbundlePacket(L" + PACKET
                    + ";Ljava/util/function/Consumer;)V");
            buffer = MethodHandles.publicLookup().findStatic(taps.load("io.netty.buffer.Unpooled"),
                    "buffer", taps.signature("(II)Lio/netty/buffer/ByteBuf;"));
            wrap = taps.constructor(BUF + "#<init>(Lio/netty/buffer/ByteBuf;)V");
            writeId = taps.method(BUF + "#writeVarInt(I)L" + BUF + ";");
            write = taps.method(PACKET + "#write(L" + BUF + ";)V");
            release = taps.library("io.netty.buffer.ByteBuf", "release", "()Z");
        }

        /**
         * Reads the connection's current protocol from the channel attribute.
         */
        Object protocol(Object channel) {
            return TapBindings.call(get, TapBindings.call(attr, channel, key));
        }

        /**
         * Splits a bundle into its packets with the phase's clientbound bundler and hands each one
         * to sink.
         */
        void expand(Object phase, Object packet, Consumer<Object> sink) {
            TapBindings.call(unbundle, TapBindings.call(bundler, phase, direction), packet, sink);
        }

        void packetBuffer(Consumer<Object> work) {
            // Allocates an unpooled buffer with initial capacity 256 and the given maximum
            // capacity, and releases it in finally, so work must not keep the wrapper or the
            // buffer after it returns.
            var buffer = TapBindings.call(this.buffer, 256, 8388608);
            try {
                work.accept(TapBindings.call(wrap, buffer));
            } finally {
                TapBindings.call(release, buffer);
            }
        }

        void encode(Object phase, Object packet, Consumer<Object> sink) {
            // A negative id means the packet is not registered for this phase and direction;
            // encoding stops with IllegalArgumentException before any buffer is allocated.
            var discriminator = (int) TapBindings.call(id, phase, direction, packet);
            if (discriminator < 0) {
                throw new IllegalArgumentException("Unregistered clientbound packet");
            }
            var buffer = TapBindings.call(this.buffer, 256, 8388608);
            try {
                var body = TapBindings.call(wrap, buffer);
                // The id is written as a VarInt before the body, so the buffer holds the
                // id-prefixed packet. sink gets the raw buffer, not the wrapper, and must finish
                // with it before returning, because the buffer is released right after.
                TapBindings.call(writeId, body, discriminator);
                TapBindings.call(write, packet, body);
                sink.accept(buffer);
            } finally {
                TapBindings.call(release, buffer);
            }
        }
    }
}
