/*
 * Stand-in of the game's sound manager: the registered sound events by id and the listeners told
 * of each sound played (nothing is heard). A sound of an event that was never registered plays to
 * no one, as the game skips sounds it has no event for. A sound carries 16 blocks a unit of volume,
 * at least 16.
 */
package net.minecraft.client.sounds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in: plays sounds. */
public class SoundManager {
    private final Map<Identifier, WeighedSoundEvents> registry = new ConcurrentHashMap<>();
    private final List<SoundEventListener> listeners = new CopyOnWriteArrayList<>();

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

    public void play(SoundInstance sound) {
        WeighedSoundEvents events = registry.get(sound.getIdentifier());
        if (events == null) return;
        float range = Math.max(sound.getVolume(), 1.0F) * 16.0F;
        for (SoundEventListener listener : listeners) listener.onPlaySound(sound, events, range);
    }
}
