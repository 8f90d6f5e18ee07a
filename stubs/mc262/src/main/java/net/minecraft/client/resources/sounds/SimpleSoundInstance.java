/*
 * Stand-in of the game's plain sound: an event played once in a category at a volume and pitch,
 * at a place or relative to the listener; forUI makes one of the interface's, heard alike
 * everywhere.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Stand-in: a sound played once. */
public record SimpleSoundInstance(Identifier getIdentifier, SoundSource getSource, float getVolume, float getPitch,
                                  double getX, double getY, double getZ, boolean isRelative,
                                  Attenuation getAttenuation) implements SoundInstance {
    /** A sound at a place that fades with distance. */
    public static SimpleSoundInstance at(Identifier id, float volume, double x, double y, double z) {
        return new SimpleSoundInstance(id, SoundSource.MASTER, volume, 1.0F, x, y, z, false, Attenuation.LINEAR);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), SoundSource.UI, volume, pitch, 0, 0, 0, true, Attenuation.NONE);
    }

    /** 26.4: the same from the sound's holder. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch, float volume) {
        return forUI(sound.value(), pitch, volume);
    }
}
