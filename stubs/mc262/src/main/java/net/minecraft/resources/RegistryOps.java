/*
 * Stand-in of the game's registry-aware data format: a format and the registries it may refer to.
 */
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

/** Stand-in: a data format over registries. */
public record RegistryOps<T>(DynamicOps<T> delegate, HolderLookup.Provider lookup) implements DynamicOps<T> {
    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }
}
