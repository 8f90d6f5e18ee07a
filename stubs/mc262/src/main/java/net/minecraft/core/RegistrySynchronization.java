/*
 * Stand-in of the game's registry synchronization: packRegistries hands each registry of an
 * access, as its key and its entries (the stand-in's registries hold the entries a server sent), to
 * out; an entry carries its data in the given data format, or none when the client has it from a
 * pack it knows.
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
            for (Object value : entry.value()) {
                if (value instanceof PackedRegistryEntry sent) {
                    packed.add(new PackedRegistryEntry(sent.id(), sent.data().map(data -> String.valueOf(ops.createString(data)))));
                }
            }
            out.accept(entry.key(), packed);
        });
    }

    /** Stand-in: one registry entry as sent, its data empty where a known pack has it. */
    public record PackedRegistryEntry(Identifier id, Optional<String> data) {
    }
}
