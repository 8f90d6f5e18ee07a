/*
 * Stand-in of the game's feature flags: the registry, and the set a client starts with.
 */
package net.minecraft.world.flag;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** Stand-in: feature flags. */
public final class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry();
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of(new Identifier("minecraft", "vanilla")));

    private FeatureFlags() {
    }
}
