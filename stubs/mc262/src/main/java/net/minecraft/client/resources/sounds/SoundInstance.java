/*
 * Stand-in of the game's playing sound: its event id, category, volume, pitch, place (or relative to
 * the listener) and how it fades with distance.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** Stand-in: a sound to play. */
public interface SoundInstance {
    /** How a sound fades with distance; NONE is heard alike everywhere. */
    enum Attenuation { NONE, LINEAR }

    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isRelative();

    Attenuation getAttenuation();
}
