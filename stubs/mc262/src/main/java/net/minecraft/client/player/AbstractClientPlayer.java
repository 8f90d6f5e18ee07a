/*
 * Stand-in of the game's client-side player, the base of the local player, with the field of view
 * modifier (speed, sprinting, bow) the camera samples, as plain state. Its skin is the default
 * skin of its id until the script or a test sets one (getSkin has one return, the shape the skin
 * hook matches), and it spectates while the player list of the server played on lists it in
 * spectator mode.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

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

    // Cosmetics and Nick Hider: the skin, and spectating as the player list says.
    private volatile PlayerSkin skin;

    public PlayerSkin getSkin() {
        return skin != null ? skin : DefaultPlayerSkin.get(getUUID());
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }

    @Override
    public boolean isSpectator() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(getUUID());
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }
}
