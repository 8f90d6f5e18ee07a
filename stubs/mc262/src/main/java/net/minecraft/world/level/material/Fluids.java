/*
 * Stand-in of the game's fluid constants: no fluid, whose bucket is air.
 */
package net.minecraft.world.level.material;

import net.minecraft.world.item.Items;

/** Stand-in: the fluids. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Items.AIR);

    private Fluids() {
    }
}
