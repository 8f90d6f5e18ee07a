/*
 * Replay recording and playback on the 26.2 stand-in. Recording: the client joins a level over a
 * netty local channel; the packet tap, chosen by its capture selection, writes the world snapshot,
 * then every packet the channel decodes and the player's movement, until stop. Playback: a
 * recording opened from the menu and played through the embedded connection gives the client the
 * recorded level, chunk and position, holds the level's entity ticks for the session to run, and
 * closing it leaves the level for the menu. Its free camera takes each pose on one marker entity
 * until the view goes back to the player; an export projection renders the replay at its own size,
 * refuses a second one, and gives the window its size back when closed.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.LoginProtocols;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;
import neutron.core.replay.rewind.RewindAccess;
import neutron.spi.port.ReplayCamera;
import neutron.spi.port.ReplayCaptureSelection;
import neutron.spi.port.ReplayFrameCapture;
import neutron.spi.port.ReplayPacketTap;
import neutron.spi.port.ReplayPlayback;
import neutron.spi.port.ReplayWorldSnapshot;
import org.junit.jupiter.api.Test;

class ReplayTest {

    /** One recorded frame: which sink call took it, its phase, its bytes, and the join mark. */
    record Recorded(String call, ReplayPacketTap.Phase phase, byte[] bytes, boolean join) {
    }

    @Test
    void recordsTheJoinedWorldAndThePacketsOfItsChannelUntilStopped() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        ReplayPacketTap tap = game.port(ReplayPacketTap.class);
        ReplayCaptureSelection selection = game.port(ReplayCaptureSelection.class);
        assertSame(tap, game.port(RewindAccess.class));
        List<Recorded> recorded = new CopyOnWriteArrayList<>();
        ReplayWorldSnapshot.Sink sink = new ReplayWorldSnapshot.Sink() {
            @Override
            public Object borrowDecoderInput(Object encoded) {
                return ByteBufUtil.getBytes((ByteBuf) encoded);
            }

            @Override
            public void frame(Object channel, ReplayPacketTap.Phase phase, Object input, boolean join) {
                recorded.add(new Recorded("frame", phase, (byte[]) input, join));
            }

            @Override
            public void login(Object channel, Object input) {
                recorded.add(new Recorded("login", null, (byte[]) input, false));
            }

            @Override
            public void registry(Object channel, Object input) {
                recorded.add(new Recorded("registry", ReplayPacketTap.Phase.CONFIGURATION, (byte[]) input, false));
            }
        };
        try (LocalServerEnd server = LocalServerEnd.join(game)) {
            Object channel = game.onClient(selection::channel);
            assertSame(server.connection.channel(), channel);
            game.onClient(() -> {
                tap.record(channel, sink);
                return null;
            });
            var login = (ClientboundLoginFinishedPacket) LocalServerEnd.decode(LoginProtocols.CLIENTBOUND, recorded.get(0).bytes());
            assertEquals(LocalServerEnd.PROFILE, login.gameProfile());
            var registry = recorded.stream().filter(each -> each.call().equals("registry")).findFirst().orElseThrow();
            assertEquals(LocalServerEnd.registry(),
                    LocalServerEnd.decode(ConfigurationProtocols.CLIENTBOUND, registry.bytes()));
            var join = recorded.stream().filter(Recorded::join).findFirst().orElseThrow();
            assertEquals(7, ((ClientboundLoginPacket) LocalServerEnd.decode(GameProtocols.CLIENTBOUND, join.bytes())).playerId());
            assertTrue(recorded.stream().anyMatch(each -> each.phase() == ReplayPacketTap.Phase.PLAY
                    && LocalServerEnd.decode(GameProtocols.CLIENTBOUND, each.bytes())
                    .equals(new ClientboundLevelChunkWithLightPacket(0, 0))));
            int snapshot = recorded.size();

            server.send(GameProtocols.CLIENTBOUND, new ClientboundSetHealthPacket(7, 15, 2));
            LocalServerEnd.await(game, () -> client.player.getHealth() == 7);
            assertEquals(snapshot + 1, recorded.size());
            assertEquals(new ClientboundSetHealthPacket(7, 15, 2),
                    LocalServerEnd.decode(GameProtocols.CLIENTBOUND, recorded.get(snapshot).bytes()));

            game.onClient(() -> {
                client.player.setPos(5, 70, 5);
                return null;
            });
            LocalServerEnd.await(game, () -> recorded.size() == snapshot + 2);
            var moved = (ClientboundPlayerPositionPacket) LocalServerEnd.decode(GameProtocols.CLIENTBOUND,
                    recorded.get(snapshot + 1).bytes());
            assertEquals(5, moved.change().x());

            tap.stop();
            server.send(GameProtocols.CLIENTBOUND, new ClientboundSetHealthPacket(3, 15, 2));
            LocalServerEnd.await(game, () -> client.player.getHealth() == 3);
            assertEquals(snapshot + 2, recorded.size());
        }
    }

    @Test
    void playsARecordingThroughTheEmbeddedConnectionAndLeavesItForTheMenu() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        var menu = new PauseScreen();
        ReplayPlayback.Session session = play(game, menu);
        try {
            assertNotNull(game.onClient(() -> client.level.getChunkSource().getChunk(0, 0)));
            assertEquals(80, client.player.getY());
            assertEquals(LocalServerEnd.PROFILE, client.player.getGameProfile());
            assertNotNull(client.getConnection());

            int ticks = game.onClient(() -> client.player.tickCount);
            game.frames(3);
            assertEquals(ticks, (int) game.onClient(() -> client.player.tickCount), "the level's own entity tick is held");
            assertTrue(game.onClient(session::ownEntityIterations));
            game.onClient(() -> {
                session.tickEntities();
                return null;
            });
            assertEquals(ticks + 1, (int) game.onClient(() -> client.player.tickCount));
        } finally {
            close(game, session);
        }
        assertNull(client.level);
        assertSame(menu, client.gui.screen());
        assertFalse(game.onClient(() -> client.getConnection() != null));
    }

    @Test
    void theFreeCameraTakesEachPoseUntilTheViewGoesBackToThePlayer() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        ReplayPlayback.Session session = play(game, new PauseScreen());
        var camera = (ReplayCamera) session;
        try {
            var pose = new ReplayCamera.Pose(5.5, 80, -7.25, 90, 30);
            Entity free = game.onClient(() -> {
                camera.applyPose(pose);
                return client.getCameraEntity();
            });
            assertEquals(pose, game.onClient(camera::pose));
            Vec3 from = free.getPosition(0);
            assertEquals(List.of(5.5, 80.0, -7.25), List.of(from.x, from.y, from.z), "no interpolation from the last place");
            var moved = new ReplayCamera.Pose(-3, 70, 2, -45, -10);
            game.onClient(() -> {
                camera.applyPose(moved);
                return null;
            });
            assertSame(free, client.getCameraEntity());
            assertEquals(moved, game.onClient(camera::pose));
            game.onClient(() -> {
                session.restoreView();
                return null;
            });
            assertSame(client.player, client.getCameraEntity());
            assertEquals(game.onClient(camera::playerPose), game.onClient(camera::pose));
        } finally {
            close(game, session);
        }
    }

    @Test
    void anExportProjectionRendersAtItsSizeUntilClosed() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        var capture = (ReplayFrameCapture) game.port(ReplayPlayback.class);
        ReplayPlayback.Session session = play(game, new PauseScreen());
        try {
            ReplayFrameCapture.Projection projection = game.onClient(() -> capture.beginReplayProjection(320, 180));
            try {
                var target = client.gameRenderer.mainRenderTarget();
                assertEquals(List.of(320, 180), List.of(target.width, target.height));
                long rendered = game.onClient(projection::lastRenderNanos);
                game.frames(2);
                assertTrue(game.onClient(projection::lastRenderNanos) > rendered);
                client.levelRenderer.sectionsToBuild = 1;
                assertFalse(game.onClient(projection::terrainReady));
                client.levelRenderer.sectionsToBuild = 0;
                assertTrue(game.onClient(projection::terrainReady));
                var pixels = game.onClient(capture::captureReplayFrame).get(10, TimeUnit.SECONDS);
                assertEquals(List.of(320, 180, 320 * 180), List.of(pixels.width(), pixels.height(), pixels.argb().length));
                ExecutionException second = assertThrows(ExecutionException.class,
                        () -> game.onClient(() -> capture.beginReplayProjection(64, 64)));
                assertInstanceOf(IllegalStateException.class, second.getCause());
            } finally {
                game.onClient(() -> {
                    projection.close();
                    return null;
                });
            }
            var target = client.gameRenderer.mainRenderTarget();
            assertEquals(List.of(854, 480, 854, 480), List.of(client.getWindow().getWidth(), client.getWindow().getHeight(),
                    target.width, target.height));
        } finally {
            close(game, session);
        }
    }

    /** Opens a recording of the local server's level from the menu and feeds its chunk and position. */
    private static ReplayPlayback.Session play(StandInGame game, Screen menu) throws Exception {
        Minecraft client = game.minecraft;
        ReplayPlayback playback = game.port(ReplayPlayback.class);
        List<ReplayPlayback.Frame> prefix = List.of(
                frame(ReplayPlayback.Phase.LOGIN, LocalServerEnd.encode(LoginProtocols.CLIENTBOUND,
                        new ClientboundLoginFinishedPacket(LocalServerEnd.PROFILE, UUID.randomUUID()))),
                frame(ReplayPlayback.Phase.CONFIGURATION,
                        LocalServerEnd.encode(ConfigurationProtocols.CLIENTBOUND, LocalServerEnd.registry())),
                frame(ReplayPlayback.Phase.CONFIGURATION, LocalServerEnd.encode(ConfigurationProtocols.CLIENTBOUND,
                        ClientboundFinishConfigurationPacket.INSTANCE)),
                frame(ReplayPlayback.Phase.PLAY, LocalServerEnd.encode(GameProtocols.CLIENTBOUND, LocalServerEnd.joinLevel())));
        return game.onClient(() -> {
            client.disconnect(menu, false);
            var opened = playback.open("26.2", 776, Map.of(), prefix);
            opened.accept(play(new ClientboundSetChunkCacheCenterPacket(0, 0)));
            opened.accept(play(new ClientboundLevelChunkWithLightPacket(0, 0)));
            opened.accept(play(new ClientboundPlayerPositionPacket(0,
                    new PositionMoveRotation(1.5, 80, -2.5, 90, 0), Set.<Relative>of())));
            return opened;
        });
    }

    private static void close(StandInGame game, ReplayPlayback.Session session) throws Exception {
        game.onClient(() -> {
            session.close();
            return null;
        });
    }

    private static ReplayPlayback.Frame frame(ReplayPlayback.Phase phase, byte[] bytes) {
        return new ReplayPlayback.Frame(phase, bytes, false);
    }

    private static ReplayPlayback.Frame play(Packet<?> packet) {
        return frame(ReplayPlayback.Phase.PLAY, LocalServerEnd.encode(GameProtocols.CLIENTBOUND, packet));
    }
}
