/*
 * Stand-in of the 1.8.9 game's particle: its kind, place, age, colour and scale; renderParticle
 * draws it at particleScale (the field read the particle scale site filters).
 */
package net.minecraft.client.particle;

import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/** Stand-in: a particle. */
public class EntityFX extends Entity {
    protected float particleScale = 1.0F;
    protected float particleRed = 1.0F;
    protected float particleGreen = 1.0F;
    protected float particleBlue = 1.0F;
    protected int particleAge;
    protected final String kind;
    private float drawnScale;

    public EntityFX(World worldIn, double x, double y, double z, String kind) {
        super(worldIn);
        posX = x;
        posY = y;
        posZ = z;
        this.kind = kind;
    }

    public void setRBGColorF(float red, float green, float blue) {
        particleRed = red;
        particleGreen = green;
        particleBlue = blue;
    }

    public void renderParticle(WorldRenderer worldRendererIn, Entity entityIn, float partialTicks, float rotationX,
                               float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        drawnScale = 0.1F * particleScale;
    }

    void drawnScaleReset() {
        drawnScale = 0;
    }

    boolean wasDrawn() {
        return drawnScale > 0;
    }

    /** Ages the particle; false once it is gone. */
    public boolean age() {
        return ++particleAge < 20;
    }

    /** How the particle looks, as the stand-in shows it. */
    public String describe() {
        return String.format(java.util.Locale.ROOT, "%s size %.2f colour %.2f %.2f %.2f", kind.toLowerCase(), drawnScale,
                particleRed, particleGreen, particleBlue);
    }

    @Override
    public String getName() {
        return kind;
    }
}
