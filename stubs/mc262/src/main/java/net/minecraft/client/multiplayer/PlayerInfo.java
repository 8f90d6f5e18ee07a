/*
 * Stand-in of the game's player list entry: a player's profile and the latency the server reports
 * for it, its game mode, display name, hat and list order, and the team it is listed in.
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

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

    // Cosmetics, emotes and badges: the game mode set, and the team.
    private volatile PlayerTeam team;

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerTeam getTeam() {
        return team;
    }

    public void setTeam(PlayerTeam team) {
        this.team = team;
    }
}
