/*
 * Stand-in of the game's registry access: the registries a client knows, each with its key.
 */
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/** Stand-in: access to registries. */
public interface RegistryAccess extends HolderLookup.Provider {
    Stream<RegistryEntry> registries();

    /** Stand-in: registries that no longer change. */
    interface Frozen extends RegistryAccess {
    }

    /** Stand-in: one registry with its key. */
    record RegistryEntry(ResourceKey<?> key, Registry<?> value) {
    }

    /** Stand-in: a fixed list of registries. */
    record ImmutableRegistryAccess(List<MappedRegistry<?>> all) implements Frozen {
        @Override
        public Stream<RegistryEntry> registries() {
            return all.stream().map(registry -> new RegistryEntry(registry.key(), registry));
        }
    }
}
