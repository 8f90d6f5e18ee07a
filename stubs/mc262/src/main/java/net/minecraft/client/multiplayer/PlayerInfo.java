/*
 * Stand-in of the game's player list entry: a player's profile and the latency the server reports
 * for it.
 */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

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
}
