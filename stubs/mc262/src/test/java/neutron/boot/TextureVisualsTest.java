/*
 * The 26.2 visual ports over textures and the tab list, each through the stand-in method its hook
 * patched: atlas animation (a sprite's ticker), glint (its tint, scale and alpha), terrain quad
 * rules (a block quad redrawn with another sprite of the atlas the packs make), connected textures
 * (sprites added to the block atlas as it loads) and tab styling (the list's fills and scale).
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.AtlasAnimationAccess;
import neutron.spi.port.CtmAtlasAccess;
import neutron.spi.port.G2mGlint;
import neutron.spi.port.TabStyleAccess;
import neutron.spi.port.TerrainQuadAccess;

class TextureVisualsTest {
    private static final Block DIRT = Blocks.register("dirt", new Block(0));

    @Test
    void atlasAnimationHoldsThePausedSprites() throws Exception {
        StandInGame game = StandInGame.get();
        AtlasAnimationAccess animations = game.port(AtlasAnimationAccess.class);
        SpriteContents.Ticker water = new SpriteContents(Identifier.parse("block/water_still")).createTicker();
        SpriteContents.Ticker fire = new SpriteContents(Identifier.parse("block/fire_0")).createTicker();
        try {
            animations.setPaused(ticker -> ticker == water);
            water.tickAndUpload(0, 0, (GpuTexture) null);
            fire.tickAndUpload(0, 0, (GpuTexture) null);
            assertEquals(0, water.frame());
            assertEquals(1, fire.frame());
        } finally {
            animations.setPaused(null);
        }
        water.tickAndUpload(0, 0, (GpuTexture) null);
        assertEquals(1, water.frame());
    }

    @Test
    void glintTakesTheStylesColourScaleAndVisibility() throws Exception {
        StandInGame game = StandInGame.get();
        G2mGlint glint = game.port(G2mGlint.class);
        GlobalSettingsUniform settings = new GlobalSettingsUniform();
        try {
            glint.setStyle(new G2mGlint.Style() {
                public float speed() {
                    return 1F;
                }

                public float scale() {
                    return 2F;
                }

                public boolean visible() {
                    return false;
                }

                public int color(boolean armor, int vanilla, long nanoTime) {
                    return armor ? 0x00FF00 : 0xFF0000;
                }
            });
            assertEquals(new Vector4f(1F, 0F, 0F, 1F), modulator(RenderType.GLINT));
            assertEquals(new Vector4f(0F, 1F, 0F, 1F), modulator(RenderType.ARMOR_ENTITY_GLINT));
            assertEquals(new Vector4f(1F, 1F, 1F, 1F), modulator(RenderType.SOLID));
            assertEquals(16F, TextureTransform.GLINT_TEXTURING.getMatrix().m00());
            settings.update(800, 600, 0.75, 0L, DeltaTracker.ONE, 0, new Vec3(0, 0, 0), false);
            assertEquals(0F, settings.glintAlpha);
        } finally {
            glint.setStyle(null);
        }
        assertEquals(new Vector4f(1F, 1F, 1F, 1F), modulator(RenderType.GLINT));
        assertEquals(8F, TextureTransform.GLINT_TEXTURING.getMatrix().m00());
        settings.update(800, 600, 0.75, 0L, DeltaTracker.ONE, 0, new Vec3(0, 0, 0), false);
        assertEquals(0.75F, settings.glintAlpha);
    }

    @Test
    void terrainQuadRulesRedrawABlockFaceWithAnotherSprite(@TempDir Path folder) throws Exception {
        StandInGame game = StandInGame.get();
        TerrainQuadAccess terrain = game.port(TerrainQuadAccess.class);
        ClientLevel level = (ClientLevel) PlayerWorld.enter(game).level();
        selectPack(game, folder, "textures/block/stone.png", "textures/block/cobblestone.png");
        TextureAtlas atlas = game.minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        TextureAtlasSprite stone = atlas.getSprite(Identifier.parse("block/stone"));
        TextureAtlasSprite cobblestone = atlas.getSprite(Identifier.parse("block/cobblestone"));
        BlockPos pos = new BlockPos(4, 10, 4);
        level.setBlock(pos.offset(0, -1, 0), DIRT.defaultBlockState());
        assertTrue(terrain.vanilla("minecraft:textures/block/stone.png"));
        int rebuilds = game.minecraft.levelExtractor.rebuilds();
        try {
            terrain.setRules((texture, side, x, y, z, blocks) -> texture.equals("minecraft:block/stone")
                    && side == Direction.UP.ordinal() && blocks.block(0, -1, 0).equals("minecraft:dirt")
                    ? new TerrainQuadAccess.Replacement("minecraft:block/cobblestone", 0) : null);
            assertEquals(rebuilds + 1, game.minecraft.levelExtractor.rebuilds());
            assertArrayEquals(new float[] {cobblestone.getU0(), cobblestone.getU1()}, drawnU(level, pos, stone), 1e-6F);
            assertArrayEquals(new float[] {stone.getU0(), stone.getU1()}, drawnU(level, pos.offset(0, 5, 0), stone), 1e-6F);
        } finally {
            terrain.setRules(null);
        }
        assertArrayEquals(new float[] {stone.getU0(), stone.getU1()}, drawnU(level, pos, stone), 1e-6F);
    }

    @Test
    void connectedTexturesAddTheLoadersSpritesToTheBlockAtlas(@TempDir Path folder) throws Exception {
        StandInGame game = StandInGame.get();
        CtmAtlasAccess ctm = game.port(CtmAtlasAccess.class);
        selectPack(game, folder, "textures/block/glass.png", "optifine/ctm/glass/glass.properties",
                "optifine/ctm/glass/1.png");
        Identifier added = Identifier.parse("block/ctm/glass_1");
        TextureAtlas atlas = game.minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        assertEquals(TextureAtlas.MISSING, atlas.getSprite(added).contents().name());
        try {
            ctm.bind(resources -> resources.list("optifine/ctm").equals(List.of("minecraft:optifine/ctm/glass/glass.properties"))
                    && resources.priority("minecraft:optifine/ctm/glass/1.png") == 0
                    ? Map.of(added.toString(), "minecraft:optifine/ctm/glass/1.png") : Map.of());
            assertEquals(added, atlas.getSprite(added).contents().name());
            assertNotEquals(TextureAtlas.MISSING, atlas.getSprite(Identifier.parse("block/glass")).contents().name());
        } finally {
            ctm.bind(null);
        }
        game.minecraft.reloadResourcePacks();
        assertEquals(TextureAtlas.MISSING, atlas.getSprite(added).contents().name());
    }

    @Test
    void tabStylingRecoloursHidesAndScalesTheList() throws Exception {
        StandInGame game = StandInGame.get();
        TabStyleAccess tab = game.port(TabStyleAccess.class);
        ClientPacketListener server = new ClientPacketListener(null);
        server.addPlayer(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Alex")));
        game.onClient(() -> {
            game.minecraft.connect(null, server);
            return null;
        });
        PlayerTabOverlay overlay = new PlayerTabOverlay(game.minecraft);
        overlay.setHeader(Component.literal("Welcome"));
        overlay.setFooter(Component.literal("Bye"));
        List<String> fills = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                fills.add(Integer.toHexString(color) + (pose().m00() == 1F ? "" : " at " + pose().m00()));
            }
        };
        try {
            overlay.extractRenderState(graphics, 320, null, null);
            assertEquals(List.of("80000000", "80000000", "20ffffff", "ff00ff21", "80000000"), fills);
            fills.clear();
            tab.setStyle(new TabStyleAccess.Style() {
                public boolean header() {
                    return false;
                }

                public boolean footer() {
                    return true;
                }

                public int background(int vanilla) {
                    return 0xFF123456;
                }

                public boolean heads(boolean vanilla) {
                    return vanilla;
                }

                public boolean numericPing() {
                    return false;
                }

                public float scale() {
                    return 2F;
                }
            });
            overlay.extractRenderState(graphics, 320, null, null);
            assertEquals(List.of("ff123456 at 2.0", "ff123456 at 2.0", "ff00ff21 at 2.0", "ff123456 at 2.0"), fills);
        } finally {
            tab.setStyle(null);
            PlayerWorld.enter(game);
        }
    }

    /** Makes a pack of empty files at the asset paths the only selected pack, and reloads. */
    static void selectPack(StandInGame game, Path folder, String... assets) throws Exception {
        for (String asset : assets) {
            Path file = folder.resolve("assets/minecraft").resolve(asset);
            Files.createDirectories(file.getParent());
            Files.write(file, new byte[0]);
        }
        game.minecraft.getResourcePackRepository().setAvailable(List.of(new Pack("vanilla", Component.literal("Vanilla"),
                Component.literal("The game's look"), PackSource.BUILT_IN, true, folder)));
        game.minecraft.getResourcePackRepository().setSelected(List.of("vanilla"));
        game.minecraft.reloadResourcePacks();
    }

    /** The colour modulator the render type's draw writes. */
    private static Vector4f modulator(RenderType type) {
        type.writeDynamicTransforms(new Matrix4f());
        List<DynamicUniforms.Transform> written = RenderSystem.getDynamicUniforms().written;
        return written.get(written.size() - 1).colorModulator();
    }

    /** The least and greatest u the top face of the block at pos is drawn with, first made over sprite. */
    private static float[] drawnU(ClientLevel level, BlockPos pos, TextureAtlasSprite sprite) {
        BlockState state = new Block(0).defaultBlockState();
        BakedQuad quad = new BakedQuad(new Vector3f(0, 1, 0), new Vector3f(0, 1, 1), new Vector3f(1, 1, 1),
                new Vector3f(1, 1, 0), uv(sprite.getU0(), sprite.getV0()), uv(sprite.getU0(), sprite.getV1()),
                uv(sprite.getU1(), sprite.getV1()), uv(sprite.getU1(), sprite.getV0()), Direction.UP,
                new BakedQuad.MaterialInfo(sprite, ChunkSectionLayer.SOLID, RenderType.SOLID, -1, true, 0));
        BufferBuilder written = new BufferBuilder();
        new ModelBlockRenderer().putQuadData(level, state, pos, written,
                new PoseStack().last(), quad, new ModelBlockRenderer.CommonRenderStorage(), 0);
        List<Float> us = written.vertices().stream().map(vertex -> vertex.u).toList();
        return new float[] {us.stream().min(Float::compare).orElseThrow(), us.stream().max(Float::compare).orElseThrow()};
    }

    private static long uv(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }
}
