/*
 * Stand-in of the 1.8.9 game's particle types, those the stand-in and the core spawn.
 */
package net.minecraft.util;

/** Stand-in: particle types and their ids. */
public enum EnumParticleTypes {
    CRIT(9),
    CRIT_MAGIC(10),
    SPELL_MOB(15),
    BLOCK_CRACK(37);

    private final int particleID;

    EnumParticleTypes(int id) {
        particleID = id;
    }

    public int getParticleID() {
        return particleID;
    }
}
