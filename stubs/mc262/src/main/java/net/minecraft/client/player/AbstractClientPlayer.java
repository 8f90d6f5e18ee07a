/*
 * Stand-in of the game's client-side player, the base of the local player, with the field of view
 * modifier (speed, sprinting, bow) the camera samples, as plain state. For cosmetics: its skin
 * (the wide default skin until the script or a test sets one), and it spectates while the player
 * list of the server played on lists it in spectator mode.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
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

    // Cosmetics: the skin, and spectating as the player list says.
    private volatile PlayerSkin skin = new PlayerSkin(
            new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")), null, null,
            PlayerModelType.WIDE, true);

    public PlayerSkin getSkin() {
        return skin;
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
