/*
 * Stand-in of the game's sound event constants; the note block sounds are registered holders.
 */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: the sound events. */
public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent GHAST_SCREAM = event("entity.ghast.scream");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = new Holder.Reference<>(
            ResourceKey.create(Registries.SOUND_EVENT, Identifier.withDefaultNamespace("block.note_block.pling")),
            event("block.note_block.pling"));

    private SoundEvents() {
    }

    /**
     * Builds the event without adding it to any registry, while the game registers each sound
     * event under its id.
     */
    private static SoundEvent event(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
