/*
 * Stand-in of the 1.8.9 game's world: its blocks (flat grass and what the server placed), time of
 * day, rain, the sky and fog colours, light, the biome,
 * the scoreboard and the entities, with the methods the sky, weather and visual sites filter
 * (getCelestialAngle, getHorizon, getRainStrength, getThunderStrength, getSkyColor, getFogColor)
 * and particles handed to the renderer.
 */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.entity.Entity;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.BlockPos;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.Vec3;
import net.minecraft.world.biome.BiomeGenBase;

/** Stand-in: a world. */
public abstract class World implements IBlockAccess {
    public final List<Entity> loadedEntityList = new ArrayList<>();
    protected final Scoreboard worldScoreboard = new Scoreboard();
    protected final List<RenderGlobal> worldAccesses = new ArrayList<>();
    protected long worldTime = 1000;
    protected float rainingStrength = 1.0F;
    protected float thunderingStrength = 0.5F;
    protected final java.util.Map<String, Block> placedBlocks = new java.util.concurrent.ConcurrentHashMap<>();

    /** The sun's angle at the time of day (0 at noon). */
    public float getCelestialAngle(float partialTicks) {
        float day = (worldTime % 24000L + partialTicks) / 24000.0F - 0.25F;
        return day < 0 ? day + 1 : day;
    }

    /** The height below which the sky is dark. */
    public double getHorizon() {
        return 63.0D;
    }

    public float getRainStrength(float delta) {
        return rainingStrength;
    }

    public float getThunderStrength(float delta) {
        return thunderingStrength * getRainStrength(delta);
    }

    public Vec3 getSkyColor(Entity entityIn, float partialTicks) {
        return new Vec3(0.47, 0.65, 1.0);
    }

    public Vec3 getFogColor(float partialTicks) {
        return new Vec3(0.75, 0.85, 1.0);
    }

    @Override
    public int getCombinedLight(BlockPos pos, int lightValue) {
        return 12 << 20 | Math.max(lightValue, 4) << 4;
    }

    /** Whether the chunk of pos is loaded: those within 128 blocks of the origin are. */
    public boolean isBlockLoaded(BlockPos pos) {
        return Math.abs(pos.getX()) < 128 && Math.abs(pos.getZ()) < 128;
    }

    /** The block at pos: grass at height 63, what the server placed, air elsewhere. */
    public IBlockState getBlockState(BlockPos pos) {
        Block placed = placedBlocks.get(pos.toString());
        return (placed != null ? placed : pos.getY() == 63 ? Block.GRASS : Block.AIR).getDefaultState();
    }

    /** The column's height: the y above its top block. */
    public BlockPos getHeight(BlockPos pos) {
        int y = 255;
        while (y > 0 && getBlockState(new BlockPos(pos.getX(), y - 1, pos.getZ())).getBlock() == Block.AIR) {
            y--;
        }
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    public BiomeGenBase getBiomeGenForCoords(BlockPos pos) {
        return BiomeGenBase.PLAINS;
    }

    public Scoreboard getScoreboard() {
        return worldScoreboard;
    }

    public long getTotalWorldTime() {
        return worldTime;
    }

    public void spawnParticle(EnumParticleTypes type, double x, double y, double z, double dx, double dy,
                              double dz, int... parameters) {
        for (RenderGlobal access : worldAccesses) {
            access.spawnParticle(type.getParticleID(), false, x, y, z, dx, dy, dz, parameters);
        }
    }

    public Entity getEntityByID(int id) {
        for (Entity entity : loadedEntityList) {
            if (entity.getEntityId() == id) {
                return entity;
            }
        }
        return null;
    }
}
