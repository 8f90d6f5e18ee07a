/*
 * Feeds the WorldEdit CUI messages a server sends on its "worldedit:cui" plugin channel. Later
 * releases keep no bytes of a payload they have no codec for, so there a hook reads them where a
 * custom payload is decoded, in the payload codec's decode, which gets the buffer positioned at
 * the channel id, a VarInt-prefixed UTF-8 string, followed by the message, which is UTF-8 text.
 * 1.20.1's payload packet keeps its channel and bytes, and a hook reads them at the entry of the
 * packet's handle, which the game runs on the network thread and again on the client thread, so
 * a packet is read once. The buffer is only peeked (netty's public getBytes at the reader index),
 * so the game reads it as before. Messages are passed on only while the client has a level.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.core.portable.features.worldedit.CuiFeed;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.UnresolvedSymbolException;

public final class ModernCuiFeed implements CuiFeed {
    public static final String EVENT = "worldedit-cui";
    static final String CHANNEL = "worldedit:cui";
    private static final String BUF = "Lnet/minecraft/network/FriendlyByteBuf;";
    private static final String PACKET = "net/minecraft/network/protocol/game/ClientboundCustomPayloadPacket";

    private final Supplier<?> level;
    /** 1.20.1's packet getters for the channel id and the payload bytes, null later. */
    private final MethodHandle channel, data;
    private volatile Consumer<String> listener;
    /** The 1.20.1 packet read last. */
    private volatile Object packet;

    /**
     * Returns null, after logging, when the game has no method to hook on this release. The
     * client is not read: the messages come from the hook alone.
     */
    public static ModernCuiFeed bind(Host host, NameResolver names, Object client, Supplier<?> level,
            List<HookSpec> hooks) {
        boolean first = host.releaseId().equals("1.20.1");
        String symbol = first
                ? PACKET + "#handle(Lnet/minecraft/network/protocol/game/ClientGamePacketListener;)V"
                : "net/minecraft/network/protocol/common/custom/CustomPacketPayload$1#decode(" + BUF
                        + ")Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;";
        if (!names.has(symbol)) {
            host.log("WorldEdit CUI feed unavailable: " + symbol + " does not resolve");
            return null;
        }
        MethodHandle channel = null, data = null;
        if (first) {
            try {
                var members = new MemberBindings(host, names);
                channel = members.bind(PACKET + "#getIdentifier()Lnet/minecraft/resources/ResourceLocation;",
                        MemberBindings.Kind.VIRTUAL);
                data = members.bind(PACKET + "#getData()" + BUF, MemberBindings.Kind.VIRTUAL);
            } catch (UnresolvedSymbolException missing) {
                host.log("WorldEdit CUI feed unavailable", missing);
                return null;
            }
        }
        var feed = new ModernCuiFeed(level, channel, data);
        hooks.add(new HookSpec(EVENT, symbol, HookSpec.Site.ENTRY, 1, List.of(first ? HookSpec.RECEIVER : 0),
                false, (events, args) -> feed.payload(args[0])));
        return feed;
    }

    private ModernCuiFeed(Supplier<?> level, MethodHandle channel, MethodHandle data) {
        this.level = level;
        this.channel = channel;
        this.data = data;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(EVENT);
    }

    @Override
    public void listen(Consumer<String> listener) {
        this.listener = listener;
    }

    /** The decoder's buffer, or on 1.20.1 the packet. */
    private void payload(Object value) {
        Consumer<String> current = listener;
        if (current == null || level.get() == null) return;
        String text;
        if (channel == null) {
            text = message(peek(value));
        } else {
            if (value == packet) return;
            packet = value;
            text = CHANNEL.equals(String.valueOf(MemberBindings.call(channel, value)))
                    ? new String(peek(MemberBindings.call(data, value)), StandardCharsets.UTF_8) : null;
        }
        if (text != null) current.accept(text);
    }

    /** The readable bytes of a netty buffer, read through its public methods without moving it. */
    private static byte[] peek(Object buffer) {
        try {
            Class<?> type = buffer.getClass();
            int start = (Integer) type.getMethod("readerIndex").invoke(buffer);
            byte[] bytes = new byte[(Integer) type.getMethod("readableBytes").invoke(buffer)];
            Method copy = type.getMethod("getBytes", int.class, byte[].class);
            copy.invoke(buffer, start, bytes);
            return bytes;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not read a plugin message", failure);
        }
    }

    /**
     * The CUI message in a custom payload's bytes (channel id, then message), or null when the
     * payload is on another channel or its id is malformed.
     */
    static String message(byte[] payload) {
        int length = 0;
        int index = 0;
        // The id's length is a VarInt: seven bits a byte, low bits first, the high bit set on
        // every byte but the last.
        for (int shift = 0; ; shift += 7) {
            if (index == payload.length || shift > 28) return null;
            byte next = payload[index++];
            length |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) break;
        }
        if (length < 0 || length > payload.length - index
                || !CHANNEL.equals(new String(payload, index, length, StandardCharsets.UTF_8))) {
            return null;
        }
        index += length;
        return new String(payload, index, payload.length - index, StandardCharsets.UTF_8);
    }
}
