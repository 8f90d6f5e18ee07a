/*
 * Stand-in of the game's plain sound: an event played once at a place, or relative to the
 * listener.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in: a sound played once. */
public record SimpleSoundInstance(Identifier getIdentifier, float getVolume, double getX, double getY, double getZ,
                                  boolean isRelative, Attenuation getAttenuation) implements SoundInstance {
    /** A sound at a place that fades with distance. */
    public static SimpleSoundInstance at(Identifier id, float volume, double x, double y, double z) {
        return new SimpleSoundInstance(id, volume, x, y, z, false, Attenuation.LINEAR);
    }
}
