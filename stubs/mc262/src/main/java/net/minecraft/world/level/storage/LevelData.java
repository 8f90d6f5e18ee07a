/*
 * Stand-in of the game's level data; what it says about respawning.
 */
package net.minecraft.world.level.storage;

/** Stand-in: level data. */
public interface LevelData {
    /** Stand-in: where players respawn and facing which way. */
    record RespawnData(int x, int y, int z, float yaw) {
    }
}
