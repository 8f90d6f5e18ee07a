/*
 * Stand-in of the game's player list entry: a player's profile and the latency the server reports
 * for it, its game mode and the team it is listed in.
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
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

    // Cosmetics, emotes and badges: game mode and team.
    private volatile GameType gameMode = GameType.SURVIVAL;
    private volatile PlayerTeam team;

    public GameType getGameMode() {
        return gameMode;
    }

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
