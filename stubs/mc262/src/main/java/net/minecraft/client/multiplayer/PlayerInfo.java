/*
 * Stand-in of the game's player list entry: a player's profile and the latency the server reports
 * for it, its game mode, display name, hat and list order.
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/** Stand-in: an entry of the player list. */
public class PlayerInfo {
    private final GameProfile profile;
    private volatile int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    // Replay: the rest of an entry a recording writes.
    private volatile GameType gameMode = GameType.SURVIVAL;
    private volatile Component tabListDisplayName;
    private volatile boolean showHat = true;
    private volatile int tabListOrder;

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
