/*
 * Stand-in of the game's sound categories, each with its own volume option.
 */
package net.minecraft.sounds;

/** Stand-in: a sound category. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE, UI
}
