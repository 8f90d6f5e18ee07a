/*
 * Stand-in of the game's sound engine: the sounds playing, each on a channel. play works out the
 * sound's gain (calculateVolume: its volume times its category's final volume, held to 0..1) and
 * starts a channel at that gain and the sound's pitch (the gain stored, then handed to the
 * channel's work: the shape the sound volume hook follows); calculateVolume(SoundInstance) is the
 * gain of a playing sound (the other hook's site), and refreshCategoryVolume sets it again on the
 * channels of a category (all of them for MASTER). Nothing is heard.
 */
package net.minecraft.client.sounds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Stand-in: plays sounds. */
public class SoundEngine {
    private final Options options;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new ConcurrentHashMap<>();

    public SoundEngine(Options options) {
        this.options = options;
    }

    public PlayResult play(SoundInstance sound) {
        float volume = calculateVolume(sound.getVolume(), sound.getSource());
        float pitch = sound.getPitch();
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle();
        instanceToChannel.put(sound, handle);
        handle.execute(channel -> {
            channel.setPitch(pitch);
            channel.setVolume(volume);
        });
        return PlayResult.STARTED;
    }

    public float calculateVolume(SoundInstance sound) {
        return calculateVolume(sound.getVolume(), sound.getSource());
    }

    private float calculateVolume(float volume, SoundSource source) {
        return Math.max(0.0F, Math.min(1.0F, volume * options.getFinalSoundSourceVolume(source)));
    }

    public void refreshCategoryVolume(SoundSource source) {
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> playing : instanceToChannel.entrySet()) {
            if (source == SoundSource.MASTER || playing.getKey().getSource() == source) {
                float volume = calculateVolume(playing.getKey());
                playing.getValue().execute(channel -> channel.setVolume(volume));
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        instanceToChannel.remove(sound);
    }

    /** The sounds playing. */
    public List<SoundInstance> playing() {
        return List.copyOf(instanceToChannel.keySet());
    }

    /** The channel a playing sound is on, null when it is not playing. */
    public Channel channel(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        if (handle == null) return null;
        Channel[] found = new Channel[1];
        handle.execute(channel -> found[0] = channel);
        return found[0];
    }

    /** Stand-in: whether a sound started. */
    public enum PlayResult {
        STARTED, NOT_STARTED
    }
}
