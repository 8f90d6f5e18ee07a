/*
 * Stand-in of the game's playing sound: its event id, volume, place (or relative to the listener)
 * and how it fades with distance.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in: a sound to play. */
public interface SoundInstance {
    /** How a sound fades with distance; NONE is heard alike everywhere. */
    enum Attenuation { NONE, LINEAR }

    Identifier getIdentifier();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    boolean isRelative();

    Attenuation getAttenuation();
}
