/*
 * Stand-in of the 1.8.9 game's sound at a place (or, from create, everywhere).
 */
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

/** Stand-in: a sound record. */
public class PositionedSoundRecord implements ISound {
    private final ResourceLocation location;
    private final float volume;

    public PositionedSoundRecord(ResourceLocation location, float volume) {
        this.location = location;
        this.volume = volume;
    }

    public static PositionedSoundRecord create(ResourceLocation location, float pitch) {
        return new PositionedSoundRecord(location, 0.25F);
    }

    @Override
    public ResourceLocation getSoundLocation() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }
}
