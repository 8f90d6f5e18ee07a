/*
 * Stand-in of the game's weather renderer. extractRenderState takes a frame's rain intensity and
 * what falls at the camera from the level (26.1: from a Level, through getPrecipitationAt); renderInstances (26.3 and 26.4: prepareInstances) draws
 * each column of rain or snow as a quad of white, as transparent as the rain is light.
 */
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/** Stand-in: draws rain and snow. */
public class WeatherEffectRenderer {
    public void extractRenderState(ClientLevel level, float partialTick, Vec3 camera, WeatherRenderState state) {
        state.intensity = level.getRainLevel(partialTick);
        state.precipitation = level.getPrecipitationAt(BlockPos.containing(camera.x, camera.y, camera.z));
    }

    /** 26.1: the level is a Level, given with the game time in ticks. */
    public void extractRenderState(Level level, int ticks, float partialTick, Vec3 camera, WeatherRenderState state) {
        state.intensity = level.getRainLevel(partialTick);
        state.precipitation = getPrecipitationAt(level, BlockPos.containing(camera.x, camera.y, camera.z));
    }

    /** 26.1: what falls at a position, from the level's biome there. */
    public Biome.Precipitation getPrecipitationAt(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        return biome == null ? Biome.Precipitation.NONE : biome.value().getPrecipitationAt(pos);
    }

    public void renderInstances(VertexConsumer consumer, List<ColumnInstance> columns, Vec3 camera, float intensity,
            int renderDistance, float partialTick) {
        draw(consumer, columns, camera, ARGB.white(intensity));
    }

    public void prepareInstances(VertexConsumer consumer, List<ColumnInstance> columns, Vec3 camera, float intensity,
            int renderDistance, float partialTick) {
        draw(consumer, columns, camera, ARGB.white(intensity));
    }

    private static void draw(VertexConsumer consumer, List<ColumnInstance> columns, Vec3 camera, int color) {
        for (ColumnInstance column : columns) {
            float x = (float) (column.x() - camera.x), z = (float) (column.z() - camera.z);
            float bottom = (float) (column.bottomY() - camera.y), top = (float) (column.topY() - camera.y);
            consumer.addVertex(x, bottom, z).setColor(color).setUv(0.0F, 0.0F);
            consumer.addVertex(x + 1.0F, bottom, z + 1.0F).setColor(color).setUv(1.0F, 0.0F);
            consumer.addVertex(x + 1.0F, top, z + 1.0F).setColor(color).setUv(1.0F, 1.0F);
            consumer.addVertex(x, top, z).setColor(color).setUv(0.0F, 1.0F);
        }
    }

    /** Stand-in: a column of rain or snow at x, z between two heights. */
    public record ColumnInstance(int x, int z, int bottomY, int topY) {
    }
}
