/*
 * Stand-in of the game's client-side player, the base of the local player, with the field of view
 * modifier (speed, sprinting, bow) the camera samples, as plain state, and its skin, the default
 * skin of its id until one is set (getSkin has one return, the shape the skin hook matches).
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

/** Stand-in: a player on the client. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // Input, camera and hand: the field of view modifier.
    private volatile float fieldOfViewModifier = 1.0F;

    public float getFieldOfViewModifier() {
        return fieldOfViewModifier;
    }

    public void setFieldOfViewModifier(float fieldOfViewModifier) {
        this.fieldOfViewModifier = fieldOfViewModifier;
    }

    // Nick Hider: the skin.
    private volatile PlayerSkin skin;

    public PlayerSkin getSkin() {
        return skin != null ? skin : DefaultPlayerSkin.get(getUUID());
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
