/*
 * Stand-in of the game's registry synchronization: packRegistries hands each registry of an
 * access, as its key and its entries, to out; an entry carries its value in the given data format.
 */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in: registry synchronization. */
public final class RegistrySynchronization {
    private RegistrySynchronization() {
    }

    public static void packRegistries(DynamicOps<?> ops, RegistryAccess access, Set<?> knownPacks,
            BiConsumer<ResourceKey<?>, List<PackedRegistryEntry>> out) {
        access.registries().forEach(entry -> {
            List<PackedRegistryEntry> packed = new ArrayList<>();
            entry.value().entries.forEach((id, value) -> packed.add(new PackedRegistryEntry(id,
                    Optional.ofNullable(value).map(data -> String.valueOf(ops.createString(String.valueOf(data)))))));
            out.accept(entry.key(), packed);
        });
    }

    /** Stand-in: one registry entry as sent, its data empty where a known pack has it. */
    public record PackedRegistryEntry(Identifier id, Optional<String> data) {
    }
}
