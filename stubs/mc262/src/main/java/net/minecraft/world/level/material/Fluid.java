/*
 * Stand-in of the game's fluid: the bucket that holds it (on 26.4 its key in the item registry,
 * getBucket__264, renamed getBucket after compiling).
 */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** Stand-in: a fluid. */
public class Fluid {
    private final Supplier<Item> bucket;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(Supplier<Item> bucket) {
        this.bucket = bucket;
    }

    public Item getBucket() {
        return bucket.get();
    }

    public ResourceKey<Item> getBucket__264() {
        return ((Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(bucket.get())).key();
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
