/*
 * Stand-in of the 1.8.9 game's tab list entry: the player's profile, ping, display name and skin.
 */
package net.minecraft.client.network;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.ResourceLocation;

/** Stand-in: one player in the tab list. */
public class NetworkPlayerInfo {
    private final GameProfile gameProfile;
    private final int responseTime;
    private final IChatComponent displayName;

    public NetworkPlayerInfo(GameProfile profile, int responseTime, IChatComponent displayName) {
        this.gameProfile = profile;
        this.responseTime = responseTime;
        this.displayName = displayName;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public IChatComponent getDisplayName() {
        return displayName;
    }

    public ResourceLocation getLocationSkin() {
        return DefaultPlayerSkin.getDefaultSkinLegacy();
    }
}
