/*
 * Stand-in of the game's default skins: the one a player id gets when the player has no skin of
 * its own, picked by the id's hash.
 */
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** Stand-in: the default skins. */
public final class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
            new PlayerSkin(Identifier.withDefaultNamespace("entity/player/wide/steve")),
            new PlayerSkin(Identifier.withDefaultNamespace("entity/player/slim/alex"))};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
