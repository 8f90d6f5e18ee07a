/*
 * Encodes packets with a protocol's own codec, for the releases that describe protocols with
 * ProtocolInfo (all but 1.20.1). dispatch is a ProtocolInfo's packet codec, which writes a
 * packet's id and body to a raw buffer; encode and emit hand such a buffer to their sink and
 * release it when the sink returns, so the sink must be done with it by then. emit writes registry
 * data packets from a registry access with every entry's data included (none is left to the
 * client's known packs), as the game's own registry synchronization packs them; keys filters the
 * registries either way round.
 */
package neutron.adapter.common.replay.record;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Packet encoding and registry data for the ProtocolInfo releases. */
final class RegistryPackets {
    private final MethodHandle codec, encode, pack, context, packet, allocate, release;
    private final Object nbt;

    RegistryPackets(TapBindings taps) throws ReflectiveOperationException {
        codec = taps.method(TapBindings.INFO + "#codec()Lnet/minecraft/network/codec/StreamCodec;");
        encode = taps.method("net/minecraft/network/codec/StreamEncoder#encode(Ljava/lang/Object;Ljava/lang/Object;)V");
        pack = taps.staticMethod("net/minecraft/core/RegistrySynchronization#packRegistries("
                + "Lcom/mojang/serialization/DynamicOps;Lnet/minecraft/core/RegistryAccess;Ljava/util/Set;"
                + "Ljava/util/function/BiConsumer;)V");
        context = taps.method("net/minecraft/core/HolderLookup$Provider#createSerializationContext("
                + "Lcom/mojang/serialization/DynamicOps;)Lnet/minecraft/resources/RegistryOps;");
        nbt = taps.constant("net/minecraft/nbt/NbtOps#INSTANCE");
        packet = taps.constructor(TapBindings.REGISTRY
                + "#<init>(Lnet/minecraft/resources/ResourceKey;Ljava/util/List;)V");
        allocate = MethodHandles.publicLookup().findStatic(taps.load("io.netty.buffer.Unpooled"),
                "buffer", taps.signature("()Lio/netty/buffer/ByteBuf;"));
        release = taps.library("io.netty.buffer.ByteBuf", "release", "()Z");
    }

    /** The packet codec of a ProtocolInfo. */
    Object dispatch(Object protocolInfo) {
        return TapBindings.call(codec, protocolInfo);
    }

    /** Encodes the packet with the protocol's codec and hands the buffer to sink. */
    void encode(Object protocolInfo, Object packet, Consumer<Object> sink) {
        write(dispatch(protocolInfo), packet, sink);
    }

    /** Runs work with a fresh raw buffer, released afterwards. */
    void buffer(Consumer<Object> work) {
        Object raw = TapBindings.call(allocate);
        try {
            work.accept(raw);
        } finally {
            TapBindings.call(release, raw);
        }
    }

    /**
     * Encodes one full registry data packet with codec for each synchronized registry of access:
     * when except, every registry whose key is not in keys; otherwise only those whose key is.
     */
    void emit(Object access, Object codec, Set<Object> keys, boolean except, Consumer<Object> sink) {
        BiConsumer<Object, Object> each = (key, entries) -> {
            if (keys.contains(key) != except) write(codec, TapBindings.call(packet, key, entries), sink);
        };
        // No known packs, so every entry carries its data.
        TapBindings.call(pack, TapBindings.call(context, access, nbt), access, Set.of(), each);
    }

    private void write(Object codec, Object packet, Consumer<Object> sink) {
        buffer(raw -> {
            TapBindings.call(encode, codec, raw, packet);
            sink.accept(raw);
        });
    }
}
