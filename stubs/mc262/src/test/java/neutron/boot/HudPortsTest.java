/*
 * The 26.2 HUD ports on the stand-in's HUD, each drawing into a graphics recorder on the client
 * thread: a rect, an image and a text drawn through the render backend's canvas, the action bar
 * style and the title policy, boss bars handed to a renderer, styled debug rows, the sidebar
 * snapshot and its replacement, heard sounds with their captions, the crosshair renderer in first
 * and third person, the hidden and reshaped screen overlays, and the locator bar held back while
 * suppressed.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

import neutron.spi.Canvas;
import neutron.spi.RenderBackend;
import neutron.spi.port.ActionBarAccess;
import neutron.spi.port.BossFeed;
import neutron.spi.port.DebugRowsAccess;
import neutron.spi.port.HypixelSidebar;
import neutron.spi.port.LocatorBarAccess;
import neutron.spi.port.ReticleAccess;
import neutron.spi.port.ScreenOverlayAccess;
import neutron.spi.port.SidebarAccess;
import neutron.spi.port.SubtitleFeed;
import neutron.spi.port.TitleStyleAccess;

class HudPortsTest {

    /** What draw drew on a fresh graphics recorder on the client thread. */
    private static List<String> drawn(StandInGame game, Consumer<GuiGraphicsExtractor> draw) throws Exception {
        return game.onClient(() -> {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            draw.accept(graphics);
            return List.copyOf(graphics.drawn);
        });
    }

    @Test
    void theCanvasDrawsRectsImagesAndTextsOnTheHudWhereItPlacesThem() throws Exception {
        StandInGame game = StandInGame.get();
        RenderBackend render = game.adapter.render();
        game.hud = frame -> {
            Canvas canvas = render.begin(frame);
            try {
                canvas.rect(10, 20, 30, 40, 0xFF112233);
                canvas.pushTransform(100, 60, 2, 2, 0);
                canvas.image("neutron/boot/red.png", 0, 0, 8, 4, 0x80FFFFFF);
                canvas.popTransform();
                canvas.text("medium", 16, "Hi", 40, 60, 0xFF00FF00, -1, 0);
            } finally {
                render.end(canvas);
            }
        };
        try {
            List<String> drawn = drawn(game, graphics -> game.minecraft.gui.hud.extractRenderState(graphics, DeltaTracker.ONE))
                    .stream().map(line -> line.replaceAll("neutron:gui/\\S+", "T")).toList();
            // In GUI units at scale 2; a glyph's cell starts a pixel above and left of the text.
            int rect = drawn.indexOf("fill at 5,10-20,30 color ff112233");
            assertTrue(rect >= 0, drawn.toString());
            assertEquals("blit T at 50,30-58,34 color 80ffffff", drawn.get(rect + 1));
            assertTrue(drawn.get(rect + 2).matches("blit T at 19.5,29.5-\\S+ color ff00ff00"), drawn.get(rect + 2));
        } finally {
            game.hud = frame -> { };
        }
    }

    @Test
    void theActionBarIsDrawnInTheStyleScaledAboutItsPlace() throws Exception {
        StandInGame game = StandInGame.get();
        ActionBarAccess bar = game.port(ActionBarAccess.class);
        Hud hud = game.minecraft.gui.hud;
        game.onClient(() -> { hud.setOverlayMessage(Component.literal("Mana 50")); return null; });
        bar.setStyle(new ActionBarAccess.Style() {
            public int color(int vanilla) { return 0xFF00FF00; }
            public boolean shadow() { return false; }
            public float scale(double guiScale) { return (float) guiScale; }
        });
        try {
            assertEquals(List.of("text Mana 50 at 171.5,164 color ff00ff00 scale 2.0"),
                    drawn(game, graphics -> hud.extractOverlayMessage(graphics, DeltaTracker.ONE)));
        } finally {
            bar.setStyle(null);
            game.onClient(() -> { hud.setOverlayMessage(null); return null; });
        }
    }

    @Test
    void titlesAreScaledByThePolicy() throws Exception {
        StandInGame game = StandInGame.get();
        TitleStyleAccess titles = game.port(TitleStyleAccess.class);
        Hud hud = game.minecraft.gui.hud;
        game.onClient(() -> { hud.setTitles(Component.literal("Victory"), Component.literal("gg")); return null; });
        titles.policy((subtitle, vanilla, guiScale) -> subtitle ? vanilla + 1 : vanilla / 4);
        try {
            assertEquals(List.of("text Victory at 192.5,110 color ffffffff shadow scale 1.0",
                    "text gg at 195.5,135 color ffffffff shadow scale 3.0"),
                    drawn(game, graphics -> hud.extractTitle(graphics, DeltaTracker.ONE)));
        } finally {
            titles.policy(null);
            game.onClient(() -> { hud.setTitles(null, null); return null; });
        }
    }

    @Test
    void bossBarsGoToTheRendererInsteadOfTheGame() throws Exception {
        StandInGame game = StandInGame.get();
        BossFeed feed = game.port(BossFeed.class);
        Hud hud = game.minecraft.gui.hud;
        UUID wither = UUID.randomUUID();
        List<BossFeed.Bar> bars = new CopyOnWriteArrayList<>();
        game.onClient(() -> { hud.getBossOverlay().update(wither, Component.literal("Wither"), 0.25F); return null; });
        feed.setRenderer((canvas, frame, shown) -> bars.addAll(shown));
        try {
            assertEquals(List.of(new BossFeed.Bar("Wither", 0.25F).toString()), drawn(game, graphics -> {
                bars.clear();
                hud.getBossOverlay().extractRenderState(graphics);
                bars.forEach(bar -> graphics.drawn.add(bar.toString()));
            }));
        } finally {
            feed.setRenderer(null);
            game.onClient(() -> { hud.getBossOverlay().remove(wither); return null; });
        }
    }

    @Test
    void debugRowsAreDrawnInTheStyleWithLabelAndValueColours() throws Exception {
        StandInGame game = StandInGame.get();
        DebugRowsAccess rows = game.port(DebugRowsAccess.class);
        Hud hud = game.minecraft.gui.hud;
        List<String> left = new CopyOnWriteArrayList<>();
        rows.setStyle(new DebugRowsAccess.Style() {
            public List<String> rows(List<String> native_, boolean right) {
                if (right) return List.of();
                left.addAll(native_);
                return List.of("FPS: 60");
            }
            public int background() { return 0; }
            public int labelColor() { return 0xFFFF0000; }
            public int valueColor() { return 0xFF00FF00; }
            public boolean shadow() { return true; }
        });
        hud.getDebugOverlay().toggleOverlay();
        try {
            assertEquals(List.of("text FPS:  at 2,2 color ffff0000 shadow scale 1.0",
                    "text 60 at 32,2 color ff00ff00 shadow scale 1.0"),
                    drawn(game, graphics -> hud.getDebugOverlay().extractRenderState(graphics)));
            assertEquals("Minecraft 26.2", left.get(0));
        } finally {
            hud.getDebugOverlay().toggleOverlay();
            rows.setStyle(null);
        }
    }

    @Test
    void theSidebarIsReadAsASnapshotAndReplacedWhenAccepted() throws Exception {
        StandInGame game = StandInGame.get();
        SidebarAccess sidebar = game.port(SidebarAccess.class);
        HypixelSidebar reads = game.port(HypixelSidebar.class);
        PlayerWorld.enter(game);
        Scoreboard board = game.minecraft.level.getScoreboard();
        Objective objective = board.addObjective("bw", Component.literal("BED WARS"), null);
        board.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        board.setScore(objective, "Player", 3, null);
        board.setScore(objective, "Red", 5, Component.literal("Red: ").append(Component.literal("OK").withColor(0x55FF55)));
        board.setScore(objective, "#hidden", 9, null);
        SidebarAccess.Snapshot snapshot = game.onClient(reads::current);
        assertEquals("BED WARS", snapshot.title());
        assertEquals(List.of("Red: §aOK", "Player"), game.onClient(reads::rows));
        assertEquals("§c5", snapshot.rows().get(0).points());
        sidebar.replacement(shown -> shown.title().equals("BED WARS"));
        try {
            assertEquals(List.of(), drawn(game, graphics -> game.minecraft.gui.hud.displayScoreboardSidebar(graphics, objective)));
        } finally {
            sidebar.replacement(null);
        }
        assertEquals(5, drawn(game, graphics -> game.minecraft.gui.hud.displayScoreboardSidebar(graphics, objective)).size());
    }

    @Test
    void soundsInRangeAreHeardWithTheirCaptionsAndTheGameSubtitlesGiveWay() throws Exception {
        StandInGame game = StandInGame.get();
        SubtitleFeed feed = game.port(SubtitleFeed.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.setPos(0, 64, 0);
        Identifier hiss = Identifier.withDefaultNamespace("entity.creeper.primed");
        game.minecraft.getSoundManager().register(hiss, Component.literal("Creeper hisses"));
        List<String> heard = new CopyOnWriteArrayList<>();
        feed.setListener((sound, caption, at) -> heard.add(sound + " " + caption + " " + at[0]));
        game.minecraft.options.showSubtitles().set(true);
        try {
            List<String> vanilla = game.onClient(() -> {
                Hud hud = game.minecraft.gui.hud;
                hud.getSubtitleOverlay().extractRenderState(new GuiGraphicsExtractor());
                game.minecraft.getSoundManager().play(SimpleSoundInstance.at(hiss, 1, 10, 64, 10));
                game.minecraft.getSoundManager().play(SimpleSoundInstance.at(hiss, 1, 30, 64, 0));
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                hud.getSubtitleOverlay().extractRenderState(graphics);
                return graphics.drawn;
            });
            assertEquals(List.of("minecraft:entity.creeper.primed Creeper hisses 10.0"), heard);
            assertEquals(List.of(), vanilla);
        } finally {
            feed.setListener(null);
            game.minecraft.options.showSubtitles().set(false);
            drawn(game, graphics -> game.minecraft.gui.hud.getSubtitleOverlay().extractRenderState(graphics));
        }
    }

    @Test
    void theCrosshairRendererDrawsInFirstAndThirdPersonInPlaceOfTheSprite() throws Exception {
        StandInGame game = StandInGame.get();
        ReticleAccess reticle = game.port(ReticleAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.setDeltaMovement(new Vec3(0.1, 0, 0));
        Hud hud = game.minecraft.gui.hud;
        List<String> calls = new CopyOnWriteArrayList<>();
        Callable<List<String>> crosshair = () -> drawn(game, graphics -> {
            calls.clear();
            hud.extractCrosshair(graphics, DeltaTracker.ONE);
            graphics.drawn.addAll(calls);
        });
        reticle.setRenderer((canvas, frame, thirdPerson, moving) -> calls.add(thirdPerson + " " + moving));
        try {
            assertEquals(List.of("false true"), crosshair.call());
            game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            assertEquals(List.of("true true"), crosshair.call());
            reticle.setRenderer(null);
            assertEquals(List.of(), crosshair.call());
            game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
            assertEquals(List.of("sprite minecraft:hud/crosshair at 206,112 size 15x15"), crosshair.call());
        } finally {
            reticle.setRenderer(null);
            game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    @Test
    void overlaysAreHiddenAndTheFireLoweredAndFaded() throws Exception {
        StandInGame game = StandInGame.get();
        ScreenOverlayAccess overlays = game.port(ScreenOverlayAccess.class);
        for (ScreenOverlayAccess.Option option : ScreenOverlayAccess.Option.values()) assertTrue(overlays.supports(option));
        Hud hud = game.minecraft.gui.hud;
        Identifier pumpkin = Identifier.withDefaultNamespace("textures/misc/pumpkinblur.png");
        Identifier snow = Identifier.withDefaultNamespace("textures/misc/powder_snow_outline.png");
        TextureAtlasSprite fire = new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("fire_0")), 0, 1, 0, 1);
        Callable<float[]> firstFireVertex = () -> game.onClient(() -> {
            SubmitNodeStorage storage = new SubmitNodeStorage();
            ScreenEffectRenderer.submitFire(new PoseStack(), storage, fire);
            BufferBuilder.Vertex vertex = storage.buffers.values().iterator().next().vertices().get(0);
            return new float[] {vertex.position.y, vertex.color};
        });
        assertArrayEquals(new float[] {-0.8F, 0xE5FFFFFF}, firstFireVertex.call(), 1e-5F);
        overlays.hide(true, true, true);
        overlays.fire(0.5F, 0.5F);
        try {
            assertEquals(List.of("sprite " + snow + " at 0,0 size 427x240"), drawn(game, graphics -> {
                hud.extractPortalOverlay(graphics, 1);
                hud.extractTextureOverlay(graphics, pumpkin, 1);
                hud.extractTextureOverlay(graphics, snow, 1);
            }));
            assertEquals(0, game.onClient(() -> {
                SubmitNodeStorage storage = new SubmitNodeStorage();
                ScreenEffectRenderer.submitWater(game.minecraft, new PoseStack(), storage);
                return storage.buffers.size();
            }));
            assertArrayEquals(new float[] {-1.3F, 0x73FFFFFF}, firstFireVertex.call(), 1e-5F);
        } finally {
            overlays.hide(false, false, false);
            overlays.fire(1, 1);
        }
    }

    @Test
    void theLocatorBarShowsWithWaypointsUnlessSuppressed() throws Exception {
        StandInGame game = StandInGame.get();
        LocatorBarAccess locator = game.port(LocatorBarAccess.class);
        PlayerWorld.enter(game);
        ClientPacketListener listener = new ClientPacketListener(new Connection((SocketAddress) null));
        game.onClient(() -> {
            game.minecraft.connect(new ServerData("Local", "127.0.0.1"), listener);
            return null;
        });
        Hud hud = game.minecraft.gui.hud;
        List<Hud.ContextualInfo> states = new ArrayList<>();
        try {
            states.add(game.onClient(hud::nextContextualInfoState));
            listener.getWaypointManager().trackWaypoint(UUID.randomUUID(), new Vec3(0, 64, 0));
            states.add(game.onClient(hud::nextContextualInfoState));
            locator.suppress(true);
            states.add(game.onClient(hud::nextContextualInfoState));
        } finally {
            locator.suppress(false);
            PlayerWorld.enter(game);
        }
        assertEquals(List.of(Hud.ContextualInfo.EMPTY, Hud.ContextualInfo.LOCATOR, Hud.ContextualInfo.EMPTY), states);
    }
}
