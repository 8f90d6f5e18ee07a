/*
 * The 1.20.1 WorldEdit CUI feed on a custom payload packet of the test's own that keeps its
 * channel id and bytes: the hook attaches to the packet's handle, a packet on the CUI channel
 * reaches the listener once although the game handles it on two threads, and a packet on another
 * channel does not.
 */
package neutron.adapter.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.ModernHookInstaller;

class CuiFeedTest {
    /** Stands in for the game's byte buffer: the netty reads the feed peeks with. */
    public static class Buf {
        private final byte[] bytes;

        Buf(String text) {
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }

        public int readerIndex() {
            return 0;
        }

        public int readableBytes() {
            return bytes.length;
        }

        public Buf getBytes(int index, byte[] out) {
            System.arraycopy(bytes, index, out, 0, out.length);
            return this;
        }
    }

    public static class Packet {
        private final String channel;
        private final Buf data;

        Packet(String channel, String message) {
            this.channel = channel;
            data = new Buf(message);
        }

        public Object getIdentifier() {
            return channel;
        }

        public Buf getData() {
            return data;
        }

        public void handle(Object listener) {
        }
    }

    @Test
    void payloadPacketsOnTheChannelReachTheListenerOnce() throws Exception {
        var names = TestGame.names(Map.of(
                "net/minecraft/network/protocol/game/ClientboundCustomPayloadPacket", Packet.class,
                "net/minecraft/network/FriendlyByteBuf", Buf.class));
        var host = TestGame.host("1.20.1", Packet.class);
        var specs = new ArrayList<HookSpec>();
        var feed = ModernCuiFeed.bind(host, names, null, () -> "level", specs);
        var messages = new ArrayList<String>();
        feed.listen(messages::add);
        var installer = new ModernHookInstaller(host, names, specs);
        installer.install(null);
        try {
            assertTrue(feed.available(installer), installer.unavailableReason(ModernCuiFeed.EVENT));
            var selection = new Packet("worldedit:cui", "p|0|1|2|3|4");
            selection.handle(null);
            selection.handle(null);
            new Packet("minecraft:brand", "vanilla").handle(null);
            assertEquals(List.of("p|0|1|2|3|4"), messages);
        } finally {
            installer.restore();
        }
    }
}
