/*
 * Stand-in of the game's client registry layers: the registries a client starts with, before a
 * server sends its own (the stand-in has no built-in registries).
 */
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;

/** Stand-in: client registry layers. */
public final class ClientRegistryLayer {
    private ClientRegistryLayer() {
    }

    public static LayeredRegistryAccess createRegistryAccess() {
        return new LayeredRegistryAccess(new RegistryAccess.ImmutableRegistryAccess(List.of()));
    }
}
