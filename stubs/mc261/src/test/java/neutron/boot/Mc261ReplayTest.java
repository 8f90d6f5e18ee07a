/*
 * Replay on the 26.1 stand-in, through the 26.1 adapter opened in this JVM (StandInGame): frame
 * capture through the 26.1 share-gui hooks (GuiRenderer#render with the frame's uniforms, the
 * scratch target and texture copy of protocol 775), and playback on protocol 775: the login
 * without a session id, the world session telemetry without one, the return screen and the menu on
 * the client, the level's entity ticks held through the level's own entity iteration, and the free
 * camera made of the marker type that 26.1 keeps in EntityType.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.LoginProtocols;
import net.minecraft.world.entity.PositionMoveRotation;
import neutron.spi.port.GameFrameCapture;
import neutron.spi.port.ReplayCamera;
import neutron.spi.port.ReplayFrameCapture;
import neutron.spi.port.ReplayPlayback;
import org.junit.jupiter.api.Test;

class Mc261ReplayTest {

    @Test
    void capturesTheFrameWithoutItsLocalOnlyDraws() throws Exception {
        StandInGame game = StandInGame.get();
        GameFrameCapture capture = game.port(GameFrameCapture.class);
        CompletableFuture<ReplayFrameCapture.Pixels> requested = game.onClient(() -> {
            var frame = capture.captureGameFrame();
            var graphics = new GuiGraphicsExtractor(game.minecraft.gameRenderer.guiRenderState());
            graphics.fill(50, 50, 60, 60, 0xFF0000FF);
            capture.localOnly(() -> graphics.fill(100, 100, 120, 120, 0xFFFF0000));
            return frame;
        });
        try {
            int[] argb = requested.get(30, TimeUnit.SECONDS).argb();
            int scale = game.minecraft.getWindow().getGuiScale(), width = game.minecraft.getMainRenderTarget().width;
            assertEquals(0xFF0000FF, argb[55 * scale * width + 55 * scale], "a shared fill");
            assertEquals(0xFF000000, argb[110 * scale * width + 110 * scale], "the local-only fill is left out");
        } finally {
            game.onClient(() -> {
                capture.releaseGameFrames();
                return null;
            });
        }
    }

    @Test
    void playsARecordingOnProtocol775AndLeavesItForTheMenu() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        ReplayPlayback playback = game.port(ReplayPlayback.class);
        var menu = new PauseScreen();
        List<ReplayPlayback.Frame> prefix = List.of(
                frame(ReplayPlayback.Phase.LOGIN, LocalServerEnd.encode(LoginProtocols.CLIENTBOUND,
                        new ClientboundLoginFinishedPacket(LocalServerEnd.PROFILE))),
                frame(ReplayPlayback.Phase.CONFIGURATION,
                        LocalServerEnd.encode(ConfigurationProtocols.CLIENTBOUND, LocalServerEnd.registry())),
                frame(ReplayPlayback.Phase.CONFIGURATION, LocalServerEnd.encode(ConfigurationProtocols.CLIENTBOUND,
                        ClientboundFinishConfigurationPacket.INSTANCE)),
                frame(ReplayPlayback.Phase.PLAY, LocalServerEnd.encode(GameProtocols.CLIENTBOUND, LocalServerEnd.joinLevel())));
        ReplayPlayback.Session session = game.onClient(() -> {
            client.disconnect(menu, false);
            var opened = playback.open("26.1", 775, Map.of(), prefix);
            opened.accept(frame(ReplayPlayback.Phase.PLAY, LocalServerEnd.encode(GameProtocols.CLIENTBOUND,
                    new ClientboundLevelChunkWithLightPacket(0, 0))));
            opened.accept(frame(ReplayPlayback.Phase.PLAY, LocalServerEnd.encode(GameProtocols.CLIENTBOUND,
                    new ClientboundPlayerPositionPacket(0, new PositionMoveRotation(1.5, 80, -2.5, 90, 0), Set.of()))));
            return opened;
        });
        try {
            assertEquals(80, client.player.getY());
            assertEquals(LocalServerEnd.PROFILE, client.player.getGameProfile());
            int ticks = game.onClient(() -> client.player.tickCount);
            game.frames(3);
            assertEquals(ticks, (int) game.onClient(() -> client.player.tickCount), "the level's own entity tick is held");
            assertTrue(game.onClient(session::ownEntityIterations));
            game.onClient(() -> {
                session.tickEntities();
                return null;
            });
            assertEquals(ticks + 1, (int) game.onClient(() -> client.player.tickCount));
            var pose = new ReplayCamera.Pose(5.5, 80, -7.25, 90, 30);
            assertEquals(pose, game.onClient(() -> {
                ((ReplayCamera) session).applyPose(pose);
                return ((ReplayCamera) session).pose();
            }), "the free camera is made of 26.1's marker type");
        } finally {
            game.onClient(() -> {
                session.close();
                return null;
            });
        }
        assertNull(client.level);
        assertSame(menu, client.screen);
    }

    private static ReplayPlayback.Frame frame(ReplayPlayback.Phase phase, byte[] bytes) {
        return new ReplayPlayback.Frame(phase, bytes, false);
    }
}
