/*
 * Stand-in of the 1.8.9 game's sound manager: playSound works out the sound's gain
 * (getNormalizedVolume: the sound's volume times its file's, at most what the category allows,
 * the shapes the sound sites match) and shows what it would play, as there is no sound system.
 */
package net.minecraft.client.audio;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Stand-in: plays sounds. */
public class SoundManager {
    public void playSound(ISound sound) {
        SoundPoolEntry entry = new SoundPoolEntry(1.0D);
        float volume = getNormalizedVolume(sound, entry, SoundCategory.MASTER);
        Main.show("sound", String.format(Locale.ROOT, "%s at volume %.2f", sound.getSoundLocation(), volume));
    }

    private float getNormalizedVolume(ISound sound, SoundPoolEntry entry, SoundCategory category) {
        float gain = (float) (sound.getVolume() * entry.getVolume());
        return Math.max(0.0F, Math.min(gain, Minecraft.getMinecraft().gameSettings.getSoundLevel(category)));
    }
}
