/*
 * Stand-in of the game's fluid: the bucket that holds it.
 */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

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

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
