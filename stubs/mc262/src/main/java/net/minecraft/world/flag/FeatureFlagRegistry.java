/*
 * Stand-in of the game's feature flag registry: the names of a set of flags.
 */
package net.minecraft.world.flag;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Stand-in: the feature flag registry. */
public final class FeatureFlagRegistry {
    public Set<Identifier> toNames(FeatureFlagSet flags) {
        return new LinkedHashSet<>(flags.names());
    }
}
