/*
 * Stand-in of the 1.8.9 game's sound: its name and volume.
 */
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

/** Stand-in: a sound to play. */
public interface ISound {
    ResourceLocation getSoundLocation();

    float getVolume();
}
