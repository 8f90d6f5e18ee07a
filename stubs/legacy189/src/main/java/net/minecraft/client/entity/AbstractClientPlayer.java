/*
 * Stand-in of the 1.8.9 game's client-side player: its skin and model, and the FOV modifier of its
 * speed (the methods the nick-hider and FOV sites filter). The skin is the player's downloaded
 * texture, registered on first use (read from the skin cache, assets/skins/NAME.png in the game's
 * folder, when there).
 */
package net.minecraft.client.entity;

import java.io.File;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/** Stand-in: a player as the client shows it. */
public abstract class AbstractClientPlayer extends EntityPlayer {
    private final ResourceLocation skin;
    private boolean skinRequested;

    protected AbstractClientPlayer(World worldIn, GameProfile profile) {
        super(worldIn, profile);
        skin = new ResourceLocation("skins/" + profile.getName().toLowerCase(java.util.Locale.ROOT));
    }

    public ResourceLocation getLocationSkin() {
        if (!skinRequested) {
            skinRequested = true;
            Minecraft mc = Minecraft.getMinecraft();
            mc.getTextureManager().loadTexture(skin, new ThreadDownloadImageData(new File(mc.mcDataDir,
                    "assets/" + skin.getResourcePath() + ".png"), DefaultPlayerSkin.getDefaultSkinLegacy()));
        }
        return skin;
    }

    public String getSkinType() {
        return DefaultPlayerSkin.getSkinType(getGameProfile().getName());
    }

    /** The FOV change from the player's speed (sprinting widens it). */
    public float getFovModifier() {
        return 1.1F;
    }
}
