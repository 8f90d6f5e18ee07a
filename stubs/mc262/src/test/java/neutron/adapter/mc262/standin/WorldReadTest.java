/*
 * On the 26.2 stand-in, what is read off the world: debug world observations, the minimap
 * surface, WAILA's crosshair targets (a fluid's icon its bucket), the block selection's style and the inputs of world post
 * effects. Each test opens the adapter through the shared StandInGame, sets blocks, light, the
 * crosshair's hit or a screen in a fresh level, and reads what the port answers or what the
 * stand-in's frames drew.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import neutron.boot.StandInGame;
import neutron.core.portable.features.render.DebugWorldAccess;
import neutron.spi.Canvas;
import neutron.spi.RenderBackend;
import neutron.spi.port.BlockSelectionAccess;
import neutron.spi.port.CrosshairTargetAccess;
import neutron.spi.port.MinimapSurface;
import neutron.spi.port.TargetIcon;
import neutron.spi.port.WorldPostInputs;
import org.junit.jupiter.api.Test;

class WorldReadTest {
    private static final Item WATER_BUCKET = new Item();
    private static final Block WATER = new Block(BlockBehaviour.Properties.of().liquid(new Fluid(() -> WATER_BUCKET)));

    static {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("water_bucket")),
                WATER_BUCKET);
    }

    /** Has the crosshair hit the stone floor's top. */
    private static void aimAtFloor(StandInGame game) throws Exception {
        game.onClient(() -> game.minecraft.hitResult = new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP,
                WorldScene.FLOOR));
    }

    @Test
    void debugObservationsReadChunksBlocksSpawnFloorsAndLight() throws Exception {
        StandInGame game = StandInGame.get();
        DebugWorldAccess debug = game.port(DebugWorldAccess.class);
        WorldScene.enter(game);
        game.onClient(() -> {
            game.minecraft.level.getChunk(0, 0).setLight(LightLayer.SKY, new BlockPos(0, 64, 0), 15);
            return null;
        });
        Object world = debug.world();
        Object chunk = debug.loadedChunk(world, 0, 0);
        assertEquals(List.of(-64, 384), List.of(debug.minY(world), debug.height(world)));
        assertNull(debug.loadedChunk(world, 5, 5));
        assertEquals(List.of(false, true, true, false), List.of(debug.air(chunk, 0, 63, 0), debug.air(chunk, 0, 64, 0),
                debug.spawnFloor(chunk, 0, 63, 0), debug.spawnFloor(chunk, 0, 64, 0)));
        assertEquals(List.of(15, 0), List.of(debug.light(world, 0, 64, 0, true), debug.light(world, 0, 64, 0, false)));
    }

    @Test
    void theMinimapSurfaceIsTheTopBlockAndItsMapColourOfLoadedColumns() throws Exception {
        StandInGame game = StandInGame.get();
        MinimapSurface minimap = game.port(MinimapSurface.class);
        WorldScene.enter(game);
        assertEquals(new MinimapSurface.Column(63, MapColor.STONE.col), minimap.column(0, 0));
        assertNull(minimap.column(100, 100));
    }

    @Test
    void wailaNamesTheTargetedBlockWithItsHarvestHintAndTheTargetedEntityWithItsHealth() throws Exception {
        StandInGame game = StandInGame.get();
        CrosshairTargetAccess waila = game.port(CrosshairTargetAccess.class);
        WorldScene.enter(game);
        game.onClient(() -> {
            game.minecraft.level.getChunk(0, 0).setLight(LightLayer.BLOCK, WorldScene.FLOOR, 7);
            return null;
        });
        aimAtFloor(game);
        var block = (CrosshairTargetAccess.BlockTarget) waila.target(false);
        assertEquals(List.of("block.minecraft.stone", "minecraft:stone", "X 0  Y 63  Z 0", 7,
                "Effective tool: Pickaxe (Different tool needed to harvest)"),
                List.of(block.name(), block.registryId(), block.coordinates(), block.light(), block.harvestHint()));
        assertEquals(1 / 1.5F / 100, block.damagePerTick(), 1e-6);
        // Water's block has no item (the game's own air): the icon is its fluid's bucket.
        game.onClient(() -> {
            game.minecraft.level.setBlock(WorldScene.FLOOR, WATER.defaultBlockState());
            return null;
        });
        TargetIcon icon = ((CrosshairTargetAccess.BlockTarget) waila.target(false)).icon();
        RenderBackend render = game.adapter.render();
        game.hud = frame -> {
            Canvas canvas = render.begin(frame);
            icon.draw(canvas, 20, 40);
            render.end(canvas);
        };
        try {
            assertEquals(List.of("item minecraft:water_bucket at 10,20-26,36"), game.onClient(() -> {
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                game.minecraft.gui.hud.extractRenderState(graphics, DeltaTracker.ONE);
                return graphics.drawn.stream().filter(line -> line.startsWith("item ")).toList();
            }));
        } finally {
            game.hud = frame -> { };
        }
        var zombie = WorldScene.zombie(game, 0.5, 64, 3.5);
        zombie.setHealth(12);
        game.onClient(() -> game.minecraft.hitResult = new EntityHitResult(zombie, new Vec3(0.5, 65, 3.2)));
        var entity = (CrosshairTargetAccess.EntityTarget) waila.target(true);
        assertEquals(List.of("entity.minecraft.zombie", true, 12F, 20F),
                List.of(entity.name(), entity.hasHealth(), entity.health(), entity.maxHealth()));
        assertNull(waila.target(false));
    }

    @Test
    void aSelectionStyleRecoloursTheOutlineAndFillsTheBlocksFacesInsteadOfTheGamesOutline() throws Exception {
        StandInGame game = StandInGame.get();
        BlockSelectionAccess selection = game.port(BlockSelectionAccess.class);
        WorldScene.enter(game);
        aimAtFloor(game);
        game.frames(3);
        SubmitNodeCollection vanilla = game.onClient(game.minecraft.levelRenderer::submitted);
        assertEquals(List.of(0x66000000, 2.5F, 0), List.of(vanilla.outlines.get(0).color(), vanilla.outlines.get(0).width(),
                fill(game).size()));
        try {
            selection.setRenderer(new BlockSelectionAccess.Renderer() {
                @Override public int color(int vanilla) { return 0xFFFF0000; }
                @Override public float width(float vanilla) { return 4; }
                @Override public int fill() { return 0x40FFFFFF; }
            });
            game.frames(3);
            SubmitNodeCollection styled = game.onClient(game.minecraft.levelRenderer::submitted);
            assertEquals(1, styled.outlines.size(), "the game's outline was drawn too");
            assertEquals(List.of(0xFFFF0000, 4F), List.of(styled.outlines.get(0).color(), styled.outlines.get(0).width()));
            List<BufferBuilder.Vertex> fill = fill(game);
            assertEquals(24, fill.size());
            assertTrue(fill.stream().allMatch(v -> v.color == 0x40FFFFFF));
        } finally {
            selection.setRenderer(null);
        }
    }

    @Test
    void postInputsTellTheOpenScreenAndThePlayersHealth() throws Exception {
        StandInGame game = StandInGame.get();
        WorldPostInputs inputs = game.port(WorldPostInputs.class);
        var player = WorldScene.enter(game);
        player.setHealth(5);
        assertEquals(List.of(WorldPostInputs.Menu.INVENTORY, WorldPostInputs.Menu.CHAT, WorldPostInputs.Menu.PAUSE,
                WorldPostInputs.Menu.OTHER), List.of(inputs.kind(new InventoryScreen(player)), inputs.kind(new ChatScreen()),
                inputs.kind(new PauseScreen()), inputs.kind(null)));
        PauseScreen pause = game.onClient(() -> {
            PauseScreen screen = new PauseScreen();
            game.minecraft.gui.setScreen(screen);
            return screen;
        });
        assertEquals(pause, inputs.screen());
        assertEquals(0.25F, inputs.healthFraction());
        game.onClient(() -> {
            game.minecraft.gui.setScreen(null);
            game.minecraft.gui.hud.setHidden(true);
            return null;
        });
        assertTrue(Float.isNaN(inputs.healthFraction()));
        assertNull(inputs.screen());
    }

    /** The vertices the last frame drew as debug quads, the selection's fill. */
    private static List<BufferBuilder.Vertex> fill(StandInGame game) throws Exception {
        return game.onClient(() -> {
            BufferBuilder quads = game.minecraft.levelRenderer.buffers().buffers().get(RenderTypes.debugQuads());
            return quads == null ? List.<BufferBuilder.Vertex>of() : List.copyOf(quads.vertices());
        });
    }
}
