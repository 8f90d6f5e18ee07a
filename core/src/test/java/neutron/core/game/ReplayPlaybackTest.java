/*
 * Replay playback through the replay bridge LegacyCore and RenderModules call, on test fakes of the
 * game (net.minecraft.* in the test sources): a recording written as the recorder writes it plays
 * into a world of its own, packet by packet as their time comes, with that world's own tick
 * skipped, until it is stopped; and the viewer's deletion, through RenderModules as LegacyCore
 * builds it: a recording goes only on a second right click of its own.
 */
package neutron.core.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import neutron.core.hook.GameTransformer;
import neutron.core.mapping.Mappings;
import neutron.core.module.config.Config;
import neutron.core.module.render.RenderModules;
import neutron.core.replay.Recording;
import neutron.core.ui.NeutronUi;

class ReplayPlaybackTest {
    @Test
    void playsTheServersPacketsIntoAWorldOfItsOwn(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("2026-01-01_10-00-00.nrp");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            // time, sent by the client, id, length, bytes: the join, the time now and in a minute
            out.writeInt(0); out.writeBoolean(false); out.writeInt(1); out.writeInt(0);
            out.writeInt(5); out.writeBoolean(true); out.writeInt(4); out.writeInt(0);
            out.writeInt(10); out.writeBoolean(false); out.writeInt(3); out.writeInt(8); out.writeLong(1234);
            out.writeInt(60000); out.writeBoolean(false); out.writeInt(3); out.writeInt(8); out.writeLong(99);
        }
        Minecraft minecraft = new Minecraft();
        GameAccessImpl game = new GameAccessImpl(Minecraft.class, Mappings.detect(Minecraft.class), bytes -> null);
        GameAccessImpl.ReplayBridge replay = game.replayBridge();
        replay.play(file.getFileName().toString(), Recording.read(file));
        Thread.sleep(20);
        replay.playback().frame();
        WorldClient world = minecraft.theWorld;
        assertEquals(1234, world.worldTime);
        assertTrue(replay.skipWorldTick(world));
        replay.stop();
        assertNull(minecraft.theWorld);
        assertFalse(replay.skipWorldTick(world));
    }

    @Test
    void aRecordingIsDeletedOnlyOnASecondRightClickOfItsOwn(@TempDir Path dir) throws Exception {
        Path newer = Files.createFile(Files.createDirectories(dir.resolve("replays")).resolve("2026-01-02.nrp"));
        Path older = Files.createFile(dir.resolve("replays/2026-01-01.nrp"));
        new Minecraft();
        Mappings mappings = Mappings.detect(Minecraft.class);
        GameAccessImpl game = new GameAccessImpl(Minecraft.class, mappings, bytes -> null);
        RenderModules modules = new RenderModules(game,
                new GameTransformer(Minecraft.class, GuiIngame.class, mappings, line -> { }, true), line -> { });
        new NeutronUi(game, new Config(dir.resolve("config.properties")), modules::register);
        GuiScreen viewer = new GuiScreen();
        // The rows start at y 40, 14 high: the newest first. The older one is marked, then the newer.
        for (int y : new int[] {54, 40}) {
            modules.replayScreenMouseClicked(viewer, 200, y, 1);
            modules.replayScreenMouseReleased(viewer, 200, y, 1);
        }
        assertTrue(Files.exists(newer));
        modules.replayScreenMouseClicked(viewer, 200, 40, 1);
        modules.replayScreenMouseReleased(viewer, 200, 40, 1);
        assertFalse(Files.exists(newer));
        assertTrue(Files.exists(older));
    }
}
