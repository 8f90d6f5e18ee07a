/*
 * The 26.2 visual ports over the world's look, each through the stand-in method its hook patched:
 * custom world colours (the sky and fog colour attributes, the camera's climate, the packs'
 * resources), sky time (the sky's angles and the horizon), weather style (rain strength, what
 * falls and its colour), fog controls (the frame's fog and the clouds' colour), render details
 * (clouds, shadows, the held item name, alternate blocks and view bobbing) and dynamic lights (a
 * block's packed light).
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.DynamicLightAccess;
import neutron.spi.port.FogControl;
import neutron.spi.port.RenderDetailsAccess;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

class WorldVisualsTest {
    private static final BlockState STONE = new Block(0).defaultBlockState();

    @Test
    void worldColorsRecolourSkyAndFogAndTellTheCamerasClimate(@TempDir Path folder) throws Exception {
        StandInGame game = StandInGame.get();
        WorldColorAccess colors = game.port(WorldColorAccess.class);
        TextureVisualsTest.selectPack(game, folder, "textures/colormap/sky.png");
        try (InputStream sky = colors.open(colors.generation(), "minecraft:textures/colormap/sky.png")) {
            assertEquals(0, sky.readAllBytes().length);
        }
        LocalPlayer player = PlayerWorld.enter(game);
        ClientLevel level = (ClientLevel) player.level();
        level.loadChunk(0, 0, PlayerWorld.registered(Registries.BIOME, "savanna", new Biome(new Biome.ClimateSettings(false, 2F, 0.25F))));
        player.setPos(3, 64, 5);
        Camera camera = new Camera(game.minecraft);
        game.minecraft.setCameraEntity(player);
        try {
            assertEquals(new WorldColorAccess.Climate(WorldColorAccess.Dimension.OVERWORLD, 2F, 0.25F), colors.climate());
            colors.colors(0x112233, 0x445566);
            SkyRenderState sky = new SkyRenderState();
            new SkyRenderer().extractRenderState(level, 0F, camera, sky);
            assertEquals(0xFF112233, sky.skyColor);
            assertEquals(0xFF445566, new AtmosphericFogEnvironment().getBaseColor(level, camera, 8, 0F));
        } finally {
            colors.colors(-1, -1);
            game.minecraft.setCameraEntity(null);
        }
        assertEquals(0xFFC0D8FF, new AtmosphericFogEnvironment().getBaseColor(level, camera, 8, 0F));
    }

    @Test
    void skyTimeSetsTheSkyAnglesAndHorizonFromThePolicy() throws Exception {
        StandInGame game = StandInGame.get();
        SkyTimeAccess time = game.port(SkyTimeAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        ClientLevel level = (ClientLevel) player.level();
        player.setPos(0, 50, 0);
        SkyRenderer renderer = new SkyRenderer();
        assertTrue(renderer.shouldRenderDarkDisc(0F, level));
        try {
            time.time(new SkyTimeAccess.Policy() {
                public double ticks() {
                    return 18000;
                }

                public double horizon(double vanilla) {
                    return vanilla - 50;
                }
            });
            game.frames(2);
            SkyRenderState sky = new SkyRenderState();
            renderer.extractRenderState(level, 0F, new Camera(game.minecraft), sky);
            assertEquals(Math.PI, sky.sunAngle, 1e-5);
            assertEquals(Math.PI, sky.starAngle, 1e-5);
            assertEquals(2 * Math.PI, sky.moonAngle, 1e-5);
            assertEquals(0.5F, sky.starBrightness, 1e-6);
            assertFalse(renderer.shouldRenderDarkDisc(0F, level));
        } finally {
            time.time(null);
        }
        assertTrue(renderer.shouldRenderDarkDisc(0F, level));
    }

    @Test
    void weatherStyleSetsStrengthPrecipitationAndTint() throws Exception {
        StandInGame game = StandInGame.get();
        WeatherStyleAccess weather = game.port(WeatherStyleAccess.class);
        ClientLevel level = (ClientLevel) PlayerWorld.enter(game).level();
        level.loadChunk(0, 0, PlayerWorld.registered(Registries.BIOME, "plains", new Biome()));
        level.rainLevel = 0.2F;
        WeatherEffectRenderer renderer = new WeatherEffectRenderer();
        WeatherRenderState state = new WeatherRenderState();
        try {
            weather.weather(new WeatherStyleAccess.Policy() {
                public double strength(boolean thunder) {
                    return thunder ? 0.3 : 0.8;
                }

                public String mode() {
                    return "Snow";
                }

                public int tint() {
                    return 0xFF8000;
                }
            });
            game.frames(2);
            renderer.extractRenderState(level, 0F, new Vec3(1, 64, 1), state);
            assertEquals(0.8F, state.intensity, 1e-6);
            assertEquals(Biome.Precipitation.SNOW, state.precipitation);
            BufferBuilder written = new BufferBuilder();
            renderer.renderInstances(written,
                    List.of(new WeatherEffectRenderer.ColumnInstance(1, 1, 60, 70)), new Vec3(0, 64, 0), 0.5F, 8, 0F);
            assertEquals(List.of(0x80FF8000, 0x80FF8000, 0x80FF8000, 0x80FF8000),
                    written.vertices().stream().map(vertex -> vertex.color).toList());
        } finally {
            weather.weather(null);
        }
        renderer.extractRenderState(level, 0F, new Vec3(1, 64, 1), state);
        assertEquals(0.2F, state.intensity, 1e-6);
        assertEquals(Biome.Precipitation.RAIN, state.precipitation);
    }

    @Test
    void fogControlsScaleTheFogAndRecolourFogAndClouds() throws Exception {
        StandInGame game = StandInGame.get();
        FogControl control = game.port(FogControl.class);
        LocalPlayer player = PlayerWorld.enter(game);
        Camera camera = new Camera(game.minecraft);
        camera.setEntity(player);
        CloudRenderer clouds = new CloudRenderer();
        try {
            control.setFog(new FogControl.Policy() {
                public float density(FogControl.Medium medium) {
                    return medium == FogControl.Medium.DISTANCE ? 0.5F : 1F;
                }

                public int color(FogControl.Medium medium) {
                    return medium == FogControl.Medium.DISTANCE ? 0x336699 : medium == FogControl.Medium.CLOUD ? 0x445566 : -1;
                }

                public float distanceStart() {
                    return 1F;
                }
            });
            FogData fog = new FogRenderer().setupFog(camera, 8, DeltaTracker.ONE, 0F, (ClientLevel) player.level());
            assertEquals(256F, fog.environmentalEnd);
            assertEquals(224F, fog.renderDistanceStart);
            assertEquals(256F, fog.skyEnd);
            assertEquals(512F, fog.cloudEnd);
            assertEquals(new Vector4f(0.2F, 0.4F, 0.6F, 1F), fog.color);
            clouds.render(0xFF112233, CloudStatus.FANCY, 192F, 8, new Vec3(0, 0, 0), 0L, 0F);
            assertEquals(0xFF445566, clouds.color);
        } finally {
            control.setFog(null);
        }
        assertEquals(128F, new FogRenderer().setupFog(camera, 8, DeltaTracker.ONE, 0F, (ClientLevel) player.level()).environmentalEnd);
    }

    @Test
    void renderDetailsOverrideCloudsShadowsNameAlternatesAndBobbing() throws Exception {
        StandInGame game = StandInGame.get();
        RenderDetailsAccess details = game.port(RenderDetailsAccess.class);
        for (RenderDetailsAccess.Control control : RenderDetailsAccess.Control.values()) assertTrue(details.supports(control));
        LocalPlayer player = PlayerWorld.enter(game);
        ClientLevel level = (ClientLevel) player.level();
        level.setBlock(new BlockPos(1, 2, 3), STONE);
        EntityRenderState shadow = new EntityRenderState();
        List<Integer> fills = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                fills.add(color);
            }
        };
        game.minecraft.options.bobView().set(false);
        int rebuilds = game.minecraft.levelExtractor.rebuilds();
        try {
            details.details(0, 0, 0, 0, 1);
            assertEquals(CloudStatus.OFF, game.minecraft.options.getCloudStatus());
            new AvatarRenderer(false).extractShadow(shadow, game.minecraft, level);
            assertEquals(0F, shadow.shadowRadius);
            game.minecraft.gui.hud.extractSelectedItemName(graphics);
            assertEquals(List.of(), fills);
            assertEquals(rebuilds + 1, game.minecraft.levelExtractor.rebuilds());
            assertEquals(0L, seed(level));
            game.minecraft.gameRenderer.extractOptions();
            assertTrue(game.minecraft.gameRenderer.bobView);
        } finally {
            details.details(-1, -1, -1, -1, -1);
            game.minecraft.options.bobView().set(true);
        }
        assertEquals(CloudStatus.FANCY, game.minecraft.options.getCloudStatus());
        new AvatarRenderer(false).extractShadow(shadow, game.minecraft, level);
        assertEquals(0.5F, shadow.shadowRadius);
        assertEquals(STONE.getSeed(new BlockPos(1, 2, 3)), seed(level));
    }

    @Test
    void dynamicLightsRaiseTheBlockLightWhereTheyAreBrighter() throws Exception {
        StandInGame game = StandInGame.get();
        DynamicLightAccess lights = game.port(DynamicLightAccess.class);
        ClientLevel level = (ClientLevel) PlayerWorld.enter(game).level();
        BlockPos lit = new BlockPos(1, 2, 3);
        LevelRenderer.BrightnessGetter brightness = (getter, pos) -> 0x00F00030;
        try {
            lights.setLights(position -> lit.equals(position) ? 12 : 2);
            assertEquals(0x00F000C0, LevelRenderer.getLightColor(brightness, level, STONE, lit));
            assertEquals(0x00F00030, LevelRenderer.getLightColor(brightness, level, STONE, new BlockPos(0, 2, 3)));
        } finally {
            lights.setLights(null);
        }
        assertEquals(0x00F00030, LevelRenderer.getLightColor(brightness, level, STONE, lit));
    }

    /** The model seed the section compiler picks for the stone at 1, 2, 3. */
    private static long seed(ClientLevel level) {
        return new SectionCompiler().compile(new SectionPos(0, 0, 0), new RenderSectionRegion(level), null, null)
                .seeds.get(new BlockPos(1, 2, 3));
    }
}
