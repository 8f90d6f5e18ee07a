/*
 * Stand-in of the 1.8.9 game's sound file entry: its own volume.
 */
package net.minecraft.client.audio;

/** Stand-in: one file of a sound. */
public class SoundPoolEntry {
    private final double volume;

    public SoundPoolEntry(double volume) {
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
