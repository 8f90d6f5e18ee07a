/*
 * The 26.2 adapter opened under NeoForge in the test JVM (OpenedGame): NeoForge's boss bar
 * layout guards each row with the row event, and the feed's renderer draws each bar in its own row
 * there, in place of the game's row; and Render Details hide the held item's name and give the
 * blocks a constant model seed through NeoForge's forms of those methods (an int on the name's
 * box, a List on the section compiler).
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import neutron.spi.port.BossFeed;
import neutron.spi.port.RenderDetailsAccess;

class NeoForgeBranchesTest {
    private static OpenedGame<Minecraft> game;

    @BeforeAll
    static void open() throws Exception {
        game = new OpenedGame<>("26.2", "neoforge", "mojmap", Minecraft::new, Minecraft::frame);
    }

    @Test
    void eachBossBarIsDrawnByTheRendererInItsOwnRow() throws Exception {
        List<List<BossFeed.Bar>> rows = new CopyOnWriteArrayList<>();
        game.port(BossFeed.class).setRenderer((canvas, frame, bars) -> rows.add(List.copyOf(bars)));
        List<String> drawn = game.onClient(() -> {
            BossHealthOverlay overlay = new BossHealthOverlay();
            overlay.update(UUID.randomUUID(), Component.literal("Wither"), 0.25F);
            overlay.update(UUID.randomUUID(), Component.literal("Dragon"), 1F);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            overlay.extractRenderState(graphics);
            return graphics.drawn;
        });
        assertEquals(List.of(List.of(new BossFeed.Bar("Wither", 0.25F)), List.of(new BossFeed.Bar("Dragon", 1F))),
                rows);
        assertEquals(List.of(), drawn, "the game's rows are left out");
    }

    @Test
    void renderDetailsHideTheHeldItemNameAndSeedTheBlocksConstantly() throws Exception {
        RenderDetailsAccess details = game.port(RenderDetailsAccess.class);
        assertTrue(details.supports(RenderDetailsAccess.Control.TOOLTIP));
        assertTrue(details.supports(RenderDetailsAccess.Control.ALTERNATE));
        BlockPos pos = new BlockPos(1, 2, 3);
        BlockState stone = new Block(0).defaultBlockState();
        ClientLevel level = new ClientLevel();
        level.setBlock(pos, stone);
        GuiGraphicsExtractor hidden = new GuiGraphicsExtractor(), shown = new GuiGraphicsExtractor();
        long seeded;
        try {
            details.details(-1, -1, 0, 0, -1);
            game.client.gui.hud.extractSelectedItemName(hidden, 0);
            seeded = seed(level, pos);
        } finally {
            details.details(-1, -1, -1, -1, -1);
        }
        game.client.gui.hud.extractSelectedItemName(shown, 0);
        assertEquals(List.of(), hidden.drawn);
        assertEquals(List.of("fill at 80,200-160,212 color 80000000"), shown.drawn);
        assertEquals(0L, seeded);
        assertEquals(stone.getSeed(pos), seed(level, pos));
    }

    /** The model seed NeoForge's section compiler picks for the block at pos. */
    private static long seed(ClientLevel level, BlockPos pos) {
        return new SectionCompiler().compile(new SectionPos(0, 0, 0), new RenderSectionRegion(level), null, null,
                List.of()).seeds.get(pos);
    }
}
