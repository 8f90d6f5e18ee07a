/*
 * Stand-in of the game's default skins: the one a player id gets when the player has no skin of
 * its own, picked by the id's hash.
 */
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** Stand-in: the default skins. */
public final class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
            skin("entity/player/wide/steve", PlayerModelType.WIDE),
            skin("entity/player/slim/alex", PlayerModelType.SLIM)};

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin skin(String path, PlayerModelType model) {
        return new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace(path)), null, null, model,
                true);
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
