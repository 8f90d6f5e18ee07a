/*
 * Feeds the WorldEdit CUI messages a server sends on its "worldedit:cui" plugin channel. The game
 * keeps no bytes of a payload it has no codec for, so a hook reads them where a custom payload is
 * decoded: on 1.20.1 at the entry of the payload packet's constructor, later in the payload
 * codec's decode. Both get the buffer positioned at the channel id, a VarInt-prefixed UTF-8
 * string, followed by the message, which is UTF-8 text. The buffer is only peeked (netty's
 * public getBytes at the reader index), so the game decodes it as before. Messages arrive on the
 * network thread and are passed on only while the client has a level.
 */
package neutron.adapter.common.world;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.events.HookSpec;
import neutron.core.portable.features.worldedit.CuiFeed;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;

public final class ModernCuiFeed implements CuiFeed {
    public static final String EVENT = "worldedit-cui";
    static final String CHANNEL = "worldedit:cui";
    private static final String BUF = "Lnet/minecraft/network/FriendlyByteBuf;";

    private final Supplier<?> level;
    private volatile Consumer<String> listener;

    /**
     * Returns null, after logging, when the game has no method to hook on this release. The
     * client is not read: the messages come from the hook alone.
     */
    public static ModernCuiFeed bind(Host host, NameResolver names, Object client, Supplier<?> level,
            List<HookSpec> hooks) {
        String symbol = host.releaseId().equals("1.20.1")
                ? "net/minecraft/network/protocol/game/ClientboundCustomPayloadPacket#<init>(" + BUF + ")V"
                : "net/minecraft/network/protocol/common/custom/CustomPacketPayload$1#decode(" + BUF
                        + ")Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;";
        if (!names.has(symbol)) {
            host.log("WorldEdit CUI feed unavailable: " + symbol + " does not resolve");
            return null;
        }
        var feed = new ModernCuiFeed(level);
        hooks.add(new HookSpec(EVENT, symbol, HookSpec.Site.ENTRY, 1, List.of(0), false,
                (events, args) -> feed.payload(args[0])));
        return feed;
    }

    private ModernCuiFeed(Supplier<?> level) {
        this.level = level;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(EVENT);
    }

    @Override
    public void listen(Consumer<String> listener) {
        this.listener = listener;
    }

    private void payload(Object buffer) {
        Consumer<String> current = listener;
        if (current == null || level.get() == null) return;
        String text = message(peek(buffer));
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
