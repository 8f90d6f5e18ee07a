/*
 * Stand-in of the 1.8.9 game's sound handler: plays sounds through its sound manager.
 */
package net.minecraft.client.audio;

/** Stand-in: the game's sounds. */
public class SoundHandler {
    private final SoundManager sndManager = new SoundManager();

    public void playSound(ISound sound) {
        sndManager.playSound(sound);
    }
}
