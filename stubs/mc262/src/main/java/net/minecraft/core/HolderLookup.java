/*
 * Stand-in of the game's registry lookup: a provider of registries makes the data format that
 * refers to them.
 */
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

/** Stand-in: registry lookups. */
public interface HolderLookup {
    /** Stand-in: something that holds registries. */
    interface Provider {
        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return new RegistryOps<>(ops, this);
        }
    }
}
