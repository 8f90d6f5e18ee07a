/*
 * Stand-in of the game's sound manager: plays, checks and stops sounds through its engine.
 */
package net.minecraft.client.sounds;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Stand-in: the client's sounds. */
public class SoundManager {
    private final SoundEngine soundEngine;

    public SoundManager(Options options) {
        soundEngine = new SoundEngine(options);
    }

    public SoundEngine.PlayResult play(SoundInstance sound) {
        return soundEngine.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    /** The engine the sounds play in. */
    public SoundEngine engine() {
        return soundEngine;
    }
}
