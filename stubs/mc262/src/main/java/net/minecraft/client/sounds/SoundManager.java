/*
 * Stand-in of the game's sound manager: the registered sound events by id, the listeners told of
 * each sound played, and the engine that plays, checks and stops sounds (nothing is heard). A sound
 * of an event that was never registered plays to no one and does not start, as the game skips
 * sounds it has no event for. A sound carries 16 blocks a unit of volume, at least 16.
 */
package net.minecraft.client.sounds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in: plays sounds. */
public class SoundManager {
    private final Map<Identifier, WeighedSoundEvents> registry = new ConcurrentHashMap<>();
    private final List<SoundEventListener> listeners = new CopyOnWriteArrayList<>();
    private final SoundEngine soundEngine;

    public SoundManager(Options options) {
        soundEngine = new SoundEngine(options);
    }

    /** Registers a sound event with its caption (null: none). */
    public void register(Identifier id, Component subtitle) {
        registry.put(id, new WeighedSoundEvents(subtitle));
    }

    public void addListener(SoundEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SoundEventListener listener) {
        listeners.remove(listener);
    }

    public SoundEngine.PlayResult play(SoundInstance sound) {
        WeighedSoundEvents events = registry.get(sound.getIdentifier());
        if (events == null) return SoundEngine.PlayResult.NOT_STARTED;
        float range = Math.max(sound.getVolume(), 1.0F) * 16.0F;
        for (SoundEventListener listener : listeners) listener.onPlaySound(sound, events, range);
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
