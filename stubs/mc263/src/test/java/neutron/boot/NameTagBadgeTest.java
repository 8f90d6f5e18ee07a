/*
 * A badge on 26.3, through the adapter opened in the test JVM (StandInGame, under this module's
 * 26.3 version.json): the badge the lookup gives the signed-in local player is drawn beside its name
 * tag, a text part the badge hook makes with the nameTag factory, and the badge account signs no
 * challenge through the 26.3 session service of the stand-in's own host.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.services.MinecraftServicesSessionService;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.feature.TextFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;

import neutron.bridge.BadgeSessions;
import neutron.spi.port.BadgePresence;
import neutron.spi.port.LocalEmotes;

class NameTagBadgeTest {

    @Test
    void theBadgeGoesBesideTheNameTagAndTheAccountSignsNoForeignService() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        BadgePresence badges = game.port(BadgePresence.class);
        badges.setLookup(new BadgePresence.Lookup() {
            @Override public String badge(long world, UUID id, boolean showOwn) { return "plus"; }
            @Override public Map<String, String> cosmetics(long world, UUID id) { return Map.of(); }
            @Override public LocalEmotes.Pose emotePose(long world, UUID id) { return null; }
        });
        try {
            game.onClient(() -> {
                ClientPacketListener listener = new ClientPacketListener(new Connection((SocketAddress) null));
                listener.addPlayer(new PlayerInfo(game.minecraft.getGameProfile()));
                game.minecraft.connect(new ServerData("Local", "127.0.0.1:25565"), listener);
                game.minecraft.signIn("badge-token");
                badges.configure(false, true, false, true, "Classic", true);
                return null;
            });
            game.frames(3);
            // The own tag shows while the camera is elsewhere.
            List<TextFeatureRenderer.Submit> parts = game.onClient(() -> {
                SubmitNodeCollection nodes = new SubmitNodeCollection();
                game.minecraft.setCameraEntity(null);
                game.minecraft.getEntityRenderDispatcher().submitPlayer(player, 0.0F, new PoseStack(), nodes,
                        new CameraRenderState());
                game.minecraft.setCameraEntity(player);
                return nodes.texts.submits();
            });
            // The dim tag behind walls and its badge (glyph and spacer), then the tag and its badge, 10
            // units left of it.
            String badge = "\uE101\uE106";
            assertEquals(List.of("Player", badge, "Player", badge), parts.stream().map(NameTagBadgeTest::text).toList());
            assertEquals(parts.get(2).x() - 10.0F, parts.get(3).x(), 1e-6);

            BadgeSessions.Account account = BadgeSessions.current();
            assertEquals(player.getUUID(), account.uuid());
            CompletableFuture<Void> signed = CompletableFuture.runAsync(() -> {
                try {
                    account.joinBadgeChallenge("nb1" + "0123456789abcdef".repeat(2));
                } catch (IOException refused) {
                    throw new IllegalStateException(refused.getMessage());
                }
            });
            ExecutionException refused = assertThrows(ExecutionException.class, () -> signed.get(10, TimeUnit.SECONDS));
            assertEquals("Badge signing unavailable", refused.getCause().getMessage());
            assertTrue(((MinecraftServicesSessionService) game.minecraft.services().sessionService()).joins.isEmpty());
        } finally {
            badges.setLookup(null);
            game.onClient(() -> {
                badges.configure(false, false, false, false, "Classic", false);
                return null;
            });
        }
    }

    private static String text(TextFeatureRenderer.Submit part) {
        StringBuilder text = new StringBuilder();
        part.text().accept((index, style, codePoint) -> text.appendCodePoint(codePoint) != null);
        return text.toString();
    }
}
