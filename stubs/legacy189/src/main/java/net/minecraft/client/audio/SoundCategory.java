/*
 * Stand-in of the 1.8.9 game's sound categories.
 */
package net.minecraft.client.audio;

/** Stand-in: sound categories. */
public enum SoundCategory {
    MASTER,
    PLAYERS
}
