/*
 * Stand-in of the game's set of enabled feature flags, held by name.
 */
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** Stand-in: enabled feature flags. */
public record FeatureFlagSet(Set<Identifier> names) {
}
