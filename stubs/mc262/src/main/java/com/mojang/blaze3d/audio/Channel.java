/*
 * Stand-in of the game's audio channel: the volume and pitch it plays at. Nothing is heard.
 */
package com.mojang.blaze3d.audio;

/** Stand-in: an audio channel. */
public class Channel {
    private volatile float volume, pitch;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
