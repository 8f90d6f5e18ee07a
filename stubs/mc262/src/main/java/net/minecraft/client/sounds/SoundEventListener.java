/*
 * Stand-in of the game's sound listener: told of each sound played, with its event set and the
 * distance it carries.
 */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in: hears played sounds. */
public interface SoundEventListener {
    void onPlaySound(SoundInstance sound, WeighedSoundEvents events, float range);
}
