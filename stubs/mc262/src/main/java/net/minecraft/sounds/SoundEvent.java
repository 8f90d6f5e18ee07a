/*
 * Stand-in of the game's sound event: the id of the sound it plays.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in: a sound event. */
public record SoundEvent(Identifier location) {
}
