/*
 * Stand-in of the 1.8.9 game's world renderer: the sky (its colour, the sun's angle and the
 * horizon), two blocks (grass and tall grass, through BlockModelRenderer), the entities, block
 * updates (markBlocksForUpdate, the shape the minimap site matches) and particles (spawnParticle
 * making them through spawnEntityFX, the call the particle copy site follows).
 */
package net.minecraft.client.renderer;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.EntityDiggingFX;
import net.minecraft.client.particle.EntityFX;
import net.minecraft.entity.Entity;
import net.minecraft.util.BlockPos;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.Vec3;

/** Stand-in: draws the world. */
public class RenderGlobal {
    private static final Block TALL_GRASS = new BlockBush("tallgrass");
    private final Minecraft mc;
    private final BlockModelRenderer blockRenderer = new BlockModelRenderer();

    public RenderGlobal(Minecraft mcIn) {
        mc = mcIn;
    }

    public void renderSky(float partialTicks, int pass) {
        Vec3 sky = mc.theWorld.getSkyColor(mc.thePlayer, partialTicks);
        float angle = mc.theWorld.getCelestialAngle(partialTicks);
        double horizon = mc.theWorld.getHorizon();
        float thunder = mc.theWorld.getThunderStrength(partialTicks);
        Main.show("sky", String.format(Locale.ROOT, "colour %s, sun angle %.3f, horizon %.1f, thunder %.2f", sky, angle,
                horizon, thunder));
    }

    public void renderBlocks(float partialTicks) {
        WorldRenderer renderer = Tessellator.getInstance().getWorldRenderer();
        blockRenderer.renderModelAmbientOcclusion(mc.theWorld, blockRenderer.model(4), Block.GRASS,
                new BlockPos(0, 63, 0), renderer, true);
        blockRenderer.renderModelStandard(mc.theWorld, blockRenderer.model(2), TALL_GRASS, new BlockPos(1, 64, 1),
                renderer, true);
    }

    public void renderEntities(Entity renderViewEntity, float partialTicks) {
        mc.getRenderManager().livingPlayer = renderViewEntity;
        for (Entity entity : mc.theWorld.loadedEntityList) {
            if (entity != renderViewEntity || mc.gameSettings.thirdPersonView > 0) {
                mc.getRenderManager().renderEntityWithPosYaw(entity, entity.posX - renderViewEntity.posX,
                        entity.posY - renderViewEntity.posY, entity.posZ - renderViewEntity.posZ, entity.rotationYaw,
                        partialTicks);
            }
        }
    }

    /** The block at pos changed: it and its neighbours are drawn again. */
    public void markBlockForUpdate(BlockPos pos) {
        markBlocksForUpdate(pos.getX() - 1, pos.getY() - 1, pos.getZ() - 1, pos.getX() + 1, pos.getY() + 1,
                pos.getZ() + 1);
    }

    /**
     * This stub only reports the box; the game marks the render chunks inside it to be rebuilt.
     */
    protected void markBlocksForUpdate(int x1, int y1, int z1, int x2, int y2, int z2) {
        Main.show("blocks redrawn", x1 + " " + y1 + " " + z1 + " to " + x2 + " " + y2 + " " + z2);
    }

    public void spawnParticle(int particleID, boolean ignoreRange, double xCoord, double yCoord, double zCoord,
                              double xOffset, double yOffset, double zOffset, int... parameters) {
        EntityFX fx = spawnEntityFX(particleID, ignoreRange, xCoord, yCoord, zCoord, xOffset, yOffset, zOffset,
                parameters);
    }

    /**
     * Every particle is made and handed to the effect renderer here, with ignoreRange and the
     * distance to the view unused; the game's method returns null, making nothing, for a particle
     * more than 32 blocks away unless ignoreRange is set, or one dropped by the particle setting.
     */
    private EntityFX spawnEntityFX(int particleID, boolean ignoreRange, double xCoord, double yCoord, double zCoord,
                                   double xOffset, double yOffset, double zOffset, int... parameters) {
        String kind = EnumParticleTypes.values()[0].name();
        for (EnumParticleTypes type : EnumParticleTypes.values()) {
            if (type.getParticleID() == particleID) {
                kind = type.name();
            }
        }
        EntityFX fx = particleID == EnumParticleTypes.BLOCK_CRACK.getParticleID()
                ? new EntityDiggingFX(mc.theWorld, xCoord, yCoord, zCoord)
                : new EntityFX(mc.theWorld, xCoord, yCoord, zCoord, kind);
        mc.effectRenderer.addEffect(fx);
        return fx;
    }
}
