/*
 * On the 26.2 stand-in, what is drawn in the world: the world overlay, waypoints, world
 * markers, TNT labels, Team View and the locator bar's teammates. Each test opens the adapter
 * through the shared StandInGame, calls the port with input and reads what the stand-in's frames
 * drew (the gizmos the level renderer finalized) or what the port answers.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Direction;
import net.minecraft.gizmos.Gizmo;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.TeamColor;
import neutron.boot.StandInGame;
import neutron.spi.Canvas;
import neutron.spi.Frame;
import neutron.spi.port.LocatorTeammates;
import neutron.spi.port.TeamViewAccess;
import neutron.spi.port.TntLabelAccess;
import neutron.spi.port.WaypointAccess;
import neutron.spi.port.WorldMarkers;
import neutron.spi.port.WorldOverlay;
import org.junit.jupiter.api.Test;

class WorldDrawingTest {
    /** The gizmos the next frames drew. */
    private static List<Gizmo> drawn(StandInGame game) throws Exception {
        game.frames(3);
        return game.onClient(game.minecraft.levelRenderer::gizmos);
    }

    private static List<String> texts(List<Gizmo> gizmos) {
        return gizmos.stream().filter(TextGizmo.class::isInstance).map(gizmo -> ((TextGizmo) gizmo).text()).toList();
    }

    @Test
    void aPublishedLayerIsDrawnEachFrameUntilCleared() throws Exception {
        StandInGame game = StandInGame.get();
        WorldOverlay overlay = game.port(WorldOverlay.class);
        WorldScene.enter(game);
        overlay.publish("test", geometry -> {
            geometry.line(0, 64, 0, 0, 70, 0, 0xFFFF0000, 2);
            geometry.box(1, 64, 1, 2, 65, 2, 0xFF00FF00, 1);
            geometry.billboard("Spawn", 0, 71, 0, 0xFFFFFFFF);
        });
        List<Gizmo> gizmos = drawn(game);
        assertTrue(gizmos.stream().anyMatch(g -> g instanceof Gizmo.Line line && line.start().y == 64
                && line.end().y == 70 && line.color() == 0xFFFF0000 && line.width() == 2));
        assertTrue(gizmos.stream().anyMatch(g -> g instanceof Gizmo.Cuboid box && box.box().maxX == 2
                && box.style().stroke() == 0xFF00FF00));
        assertEquals(List.of("Spawn"), texts(gizmos));
        overlay.clear("test");
        assertEquals(List.of(), drawn(game));
    }

    @Test
    void waypointLabelsLandWhereThePointProjectsAndNotBehindTheCamera() throws Exception {
        StandInGame game = StandInGame.get();
        WaypointAccess waypoints = game.port(WaypointAccess.class);
        WorldScene.enter(game);
        List<String> drawn = new CopyOnWriteArrayList<>();
        Canvas canvas = new TextCanvas(drawn);
        Frame frame = new Frame() {
            @Override public int pixelWidth() { return 854; }
            @Override public int pixelHeight() { return 480; }
            @Override public int guiWidth() { return 427; }
            @Override public int guiHeight() { return 240; }
            @Override public float partialTicks() { return 1; }
        };
        double eye = game.onClient(() -> game.minecraft.gameRenderer.mainCamera().position().y);
        game.onClient(() -> {
            waypoints.withHud(canvas, frame, () -> {
                waypoints.label(0.5, eye, 10.5, "Home", 0xFF8800, 1, false, false, false, 0, false, 1);
                waypoints.label(0.5, eye, -9.5, "Behind", 0xFF8800, 1, false, false, false, 0, false, 1);
            });
            return null;
        });
        assertEquals(List.of("Home at 413.0, 233.0"), drawn);
        assertTrue(waypoints.alive());
        assertEquals(Path.of("saves", "world").toAbsolutePath(), waypoints.saveDirectory());
        game.onClient(() -> {
            game.minecraft.gui.hud.setHidden(true);
            return null;
        });
        assertTrue(waypoints.hudHidden());
        assertFalse(game.onClient(() -> {
            boolean[] ready = new boolean[1];
            waypoints.withHud(canvas, frame, () -> ready[0] = waypoints.canDraw());
            return ready[0];
        }));
    }

    @Test
    void markersLabelTheTargetedFaceAndTellThePlayer() throws Exception {
        StandInGame game = StandInGame.get();
        WorldMarkers markers = game.port(WorldMarkers.class);
        var player = WorldScene.enter(game);
        game.onClient(() -> game.minecraft.hitResult = new BlockHitResult(new Vec3(0.5, 64, 3), Direction.UP,
                WorldScene.FLOOR));
        WorldMarkers.Point target = markers.target();
        assertEquals(List.of(0.5, 64.0, 3.0, 0, 1, 0), List.of(target.x, target.y, target.z, target.nx, target.ny, target.nz));
        try {
            markers.onDraw(() -> markers.label(target, "Chest", 0xFFFFFF00, 1, false, 0));
            game.onClient(() -> {
                markers.refresh();
                return null;
            });
            List<Gizmo> gizmos = drawn(game);
            assertEquals(List.of("Chest"), texts(gizmos));
            assertTrue(gizmos.stream().anyMatch(g -> g instanceof Gizmo.Rect rect && rect.style().fill() == 0xFFFFFF00));
            markers.localMessage("Marked");
            assertEquals("Marked", player.systemMessages.get(0).getString());
        } finally {
            markers.onDraw(null);
        }
    }

    @Test
    void tntLabelsCountTheFuseDownInSeconds() throws Exception {
        StandInGame game = StandInGame.get();
        TntLabelAccess labels = game.port(TntLabelAccess.class);
        WorldScene.enter(game);
        game.onClient(() -> {
            PrimedTnt tnt = new PrimedTnt(game.minecraft.level);
            tnt.setPos(0.5, 64, 6.5);
            tnt.setFuse(30);
            game.minecraft.level.addEntity(tnt);
            labels.refresh(new TntLabelAccess.Style("TNT ", 0xFFFF5555, 0xFFFFFFFF, false, false));
            return null;
        });
        assertEquals(List.of("TNT ", "1.5"), texts(drawn(game)));
        game.onClient(() -> {
            labels.refresh(null);
            return null;
        });
        assertEquals(List.of(), texts(drawn(game)));
    }

    @Test
    void teammatesAreTheAlliedOtherPlayersInTheirTeamColour() throws Exception {
        StandInGame game = StandInGame.get();
        LocatorTeammates locator = game.port(LocatorTeammates.class);
        TeamViewAccess teamView = game.port(TeamViewAccess.class);
        var player = WorldScene.enter(game);
        PlayerTeam red = new PlayerTeam("red");
        red.setColor(TeamColor.RED);
        PlayerTeam blue = new PlayerTeam("blue");
        blue.setColor(TeamColor.BLUE);
        WorldScene.player(game, "Ally", 5, 64, 5).setTeam(red);
        WorldScene.player(game, "Foe", -5, 64, 5).setTeam(blue);
        player.setTeam(red);
        assertEquals(List.of(new LocatorTeammates.Teammate("Ally", 0xFF5555, 5, 64, 5)), locator.teammates());
        assertEquals(List.of(new LocatorTeammates.Teammate("Ally", 0xFF5555, 5, 64 + (double) 1.8F, 5)), teamView.teammates());
        assertEquals(game.port(WaypointAccess.class), teamView.waypoints());
    }

    /** Records each text drawn with where it was drawn; glyphs are half the size wide. */
    private record TextCanvas(List<String> drawn) implements Canvas {
        @Override public void rect(float x, float y, float width, float height, int argb) { }
        @Override public void image(String path, float x, float y, float width, float height, int tint) { }
        @Override public void text(String font, float size, String text, float x, float y, int argb, float maxWidth,
                int shadow) {
            drawn.add(text + " at " + x + ", " + y);
        }
        @Override public float textWidth(String font, float size, String text) { return text.length() * size / 2; }
        @Override public float lineHeight(String font, float size) { return size; }
        @Override public void pushTransform(float x, float y, float scaleX, float scaleY, float degrees) { }
        @Override public void popTransform() { }
    }
}
