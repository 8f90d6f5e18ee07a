/*
 * The 26.1 adapter's own paths on the 26.1 stand-in, opened in this JVM through StandInGame: the
 * game reads (Mc261Game over the shared ModernGame: the player's name, position, dimension and
 * biome, worn armour and effects), the chat reached through Gui#getChat, zoom, which reads the
 * client's overlay and resets as the client opens a screen, the sidebar, whose objective on the
 * player's team's slot is found through the team's colour as a formatting, and text in the game's
 * font drawn on the HUD, read back where the caller put it.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;
import org.junit.jupiter.api.Test;

import neutron.spi.Canvas;
import neutron.spi.GameAccess;
import neutron.spi.RenderBackend;
import neutron.spi.port.CameraZoomAccess;
import neutron.spi.port.DisplayChatFilter;
import neutron.spi.port.HypixelSidebar;
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/**
 * Each test gets the game from StandInGame.get(). Player and world setup runs on the test thread,
 * while reads through the adapter and its ports mostly go through game.onClient. Hud, text family,
 * chat filter, zoom policy and screen are reset at the end of the tests that change them.
 */
class Mc261GameTest {

    @Test
    void gameReadsThePlayerItsWorldArmourAndEffects() throws Exception {
        StandInGame game = StandInGame.get();
        LocalPlayer player = PlayerWorld.enter(game);
        player.setPos(10.5, 64, -3.25);
        player.setYRot(90);
        player.setXRot(-15);
        // Chunk 0, -1 holds the player's x 10.5, z -3.25, which is block 10, -4, so plains is the
        // biome read.
        player.level().loadChunk(0, -1, PlayerWorld.registered(Registries.BIOME, "plains", new Biome()));
        // Only the feet slot is filled, so head, chest and legs come back as null ahead of the
        // boots.
        player.setItemSlot(EquipmentSlot.FEET, PlayerWorld.stack("leather_boots", 1));
        player.addEffect(new MobEffectInstance(PlayerWorld.registered(Registries.MOB_EFFECT, "speed",
                new MobEffect("effect.minecraft.speed")), 200, 1));
        GameAccess access = game.adapter.game();
        assertEquals("Player", game.onClient(access::playerName));
        assertEquals(new PlayerState(10.5, 64, -3.25, 90, -15, "biome.minecraft.plains", "minecraft:overworld"),
                game.onClient(access::playerState));
        assertArrayEquals(new ItemState[] {null, null, null,
            new ItemState("minecraft:leather_boots", "item.minecraft.leather_boots", 1, 0, 0)},
                game.onClient(access::armor));
        assertEquals(List.of(new PotionState("minecraft:speed", "effect.minecraft.speed", 1, 200)),
                game.onClient(access::potions));
    }

    @Test
    void hudTextInTheGamesFontIsReadBackWhereTheCallerPutIt() throws Exception {
        StandInGame game = StandInGame.get();
        RenderBackend render = game.adapter.render();
        // The hook is set, the GUI pass run and the hook reset within one onClient call, which
        // returns the recorded draws.
        List<String> drawn = game.onClient(() -> {
            render.textFamily("minecraft");
            game.hud = frame -> {
                Canvas canvas = render.begin(frame);
                canvas.text("regular", 16, "Hi", 10, 80, 0xFFFFFF00, -1, 0);
                render.end(canvas);
            };
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            try {
                game.minecraft.gui.extractRenderState(graphics, DeltaTracker.ONE);
            } finally {
                game.hud = frame -> { };
                render.textFamily(null);
            }
            return graphics.drawn;
        });
        // At GUI scale 2 the text's 10,80 px are 5,40 GUI units.
        assertTrue(drawn.contains("text Hi at 5,40 color ffffff00 scale 1.0"), drawn.toString());
    }

    @Test
    void theSidebarShowsTheObjectiveOfThePlayersTeamColour() throws Exception {
        StandInGame game = StandInGame.get();
        PlayerWorld.enter(game);
        Scoreboard board = game.minecraft.level.getScoreboard();
        // One objective goes on the general sidebar slot and one on the red team's slot.
        board.setDisplayObjective(DisplaySlot.SIDEBAR, board.addObjective("all", Component.literal("ALL"), null));
        board.setDisplayObjective(DisplaySlot.TEAM_RED, board.addObjective("red", Component.literal("RED"), null));
        PlayerTeam team = new PlayerTeam("reds");
        team.setColor(TeamColor.RED);
        HypixelSidebar sidebar = game.port(HypixelSidebar.class);
        // Before the player joins a team, the title comes from the general sidebar objective.
        assertEquals("ALL", game.onClient(sidebar::title));
        // Putting Player in the red team makes the sidebar use the objective on TEAM_RED, found
        // through the team's colour.
        board.addPlayerToTeam("Player", team);
        assertEquals("RED", game.onClient(sidebar::title));
    }

    @Test
    void theChatFilterHidesLinesOfTheGuisChat() throws Exception {
        StandInGame game = StandInGame.get();
        DisplayChatFilter filter = game.port(DisplayChatFilter.class);
        ChatComponent chat = game.minecraft.gui.getChat();
        List<String> shown = game.onClient(() -> {
            // Empties what earlier use of the shared game left in the chat, so only this test's
            // lines are counted.
            chat.clearMessages(false);
            filter.hideWhen(text -> text.contains("spam"));
            chat.addMessage(Component.literal("hello"));
            chat.addMessage(Component.literal("buy spam"));
            List<String> lines = chat.shownLines();
            // The filter is cleared before returning, so later chat in the shared game is shown in
            // full.
            filter.hideWhen(null);
            return lines;
        });
        assertEquals(List.of("hello"), shown);
    }

    @Test
    void zoomNarrowsTheViewUntilTheClientShowsAnOverlayOrAScreen() throws Exception {
        StandInGame game = StandInGame.get();
        Minecraft client = game.minecraft;
        CameraZoomAccess zoom = game.port(CameraZoomAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        // With no screen open and the mouse grabbed, the player is offered as the zoom's input
        // context.
        game.onClient(() -> {
            client.setScreen(null);
            client.mouseHandler.grabMouse();
            return null;
        });
        AtomicInteger resets = new AtomicInteger();
        // The policy quarters the view angle, leaves sensitivity and scrolling alone, and counts
        // resets.
        zoom.setPolicy(new CameraZoomAccess.Policy() {
            @Override public double worldDegrees(double degrees, long frame, long nanos) {
                return degrees / 4;
            }
            @Override public double sensitivity(double delta) {
                return delta;
            }
            @Override public boolean consumeVertical(double amount) {
                return false;
            }
            @Override public void reset() {
                resets.incrementAndGet();
            }
        });
        try {
            assertEquals(player, zoom.inputContext());
            // 17.5 is a quarter of 70, the angle the camera has without the policy.
            assertEquals(17.5, game.onClient(() -> {
                client.gameRenderer.update(DeltaTracker.ONE, true);
                return client.gameRenderer.getMainCamera().getFov();
            }), 1e-4);
            game.onClient(() -> {
                // With the loading overlay shown, zoom offers no input context.
                client.gui.setOverlay(new LoadingOverlay());
                return null;
            });
            assertNull(zoom.inputContext(), "zoom offered under the loading overlay");
            game.onClient(() -> {
                client.gui.setOverlay(null);
                // Opening a screen must call the policy's reset at least once.
                client.setScreen(new PauseScreen());
                return null;
            });
            assertTrue(resets.get() > 0, "opening a screen resets zoom");
        } finally {
            // Clears the policy and the screen so later tests see the camera and client unchanged.
            zoom.setPolicy(null);
            game.onClient(() -> {
                client.setScreen(null);
                return null;
            });
        }
    }
}
