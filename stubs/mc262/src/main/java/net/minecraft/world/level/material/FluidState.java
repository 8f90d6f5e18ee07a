/*
 * Stand-in of the game's fluid state: the fluid a block holds.
 */
package net.minecraft.world.level.material;

/** Stand-in: a fluid state. */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }
}
