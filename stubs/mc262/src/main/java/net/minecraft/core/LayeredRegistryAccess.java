/*
 * Stand-in of the game's layered registries: one composite view, nothing more.
 */
package net.minecraft.core;

/** Stand-in: layered registries. */
public final class LayeredRegistryAccess {
    private final RegistryAccess.Frozen composite;

    public LayeredRegistryAccess(RegistryAccess.Frozen composite) {
        this.composite = composite;
    }

    public RegistryAccess.Frozen compositeAccess() {
        return composite;
    }
}
