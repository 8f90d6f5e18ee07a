/*
 * The WorldEdit CUI feed on the 26.2 stand-in: plugin messages a server sends over the client's
 * local channel reach the feed's listener as they are decoded, those of the "worldedit:cui"
 * channel only, as their text.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.resources.Identifier;
import neutron.core.portable.features.worldedit.CuiFeed;
import org.junit.jupiter.api.Test;

class CuiFeedTest {

    /** A plugin message as a server writes it: its channel, then its text. */
    record Message(Identifier id, String text) implements CustomPacketPayload {
        @Override
        public void write(FriendlyByteBuf buffer) {
            buffer.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void passesTheCuiChannelsMessagesOnAndNoOthers() throws Exception {
        StandInGame game = StandInGame.get();
        CuiFeed feed = game.port(CuiFeed.class);
        List<String> messages = new CopyOnWriteArrayList<>();
        feed.listen(messages::add);
        try (LocalServerEnd server = LocalServerEnd.join(game)) {
            server.send(GameProtocols.CLIENTBOUND, new ClientboundCustomPayloadPacket(
                    new Message(new Identifier("worldedit", "cui"), "s|cuboid")));
            server.send(GameProtocols.CLIENTBOUND, new ClientboundCustomPayloadPacket(
                    new Message(new Identifier("other", "channel"), "p|0|1|2|3|4")));
            server.send(GameProtocols.CLIENTBOUND, new ClientboundCustomPayloadPacket(
                    new Message(new Identifier("worldedit", "cui"), "p|0|1|64|-3|8")));
            LocalServerEnd.await(game, () -> messages.size() >= 2);
            assertEquals(List.of("s|cuboid", "p|0|1|64|-3|8"), messages);
        } finally {
            feed.listen(null);
        }
    }
}
