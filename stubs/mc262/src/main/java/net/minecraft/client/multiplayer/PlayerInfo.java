/*
 * Stand-in of the game's player list entry.
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/** Stand-in: a player list entry. */
public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private GameType gameMode = GameType.SURVIVAL;
    private Component tabListDisplayName;
    private boolean showHat = true;
    private int tabListOrder;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public boolean showHat() {
        return showHat;
    }

    public int getTabListOrder() {
        return tabListOrder;
    }
}
