/*
 * Stand-in of the game's tag serialization: a registry's tags as sent to a client.
 */
package net.minecraft.tags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/** Stand-in: tag serialization. */
public final class TagNetworkSerialization {
    private TagNetworkSerialization() {
    }

    public static NetworkPayload serializeToNetwork(Registry<?> registry) {
        return new NetworkPayload(registry instanceof MappedRegistry<?> mapped ? new LinkedHashMap<>(mapped.tags) : Map.of());
    }

    /** Stand-in: the tags of one registry. */
    public record NetworkPayload(Map<Identifier, List<Identifier>> tags) {
        public boolean isEmpty() {
            return tags.isEmpty();
        }
    }
}
