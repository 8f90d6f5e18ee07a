/*
 * Stand-in of the game's player list entry: a player's id and latency.
 */
package net.minecraft.client.multiplayer;

import java.util.UUID;

/** Stand-in: a player list entry. */
public class PlayerInfo {
    public final UUID id;
    private int latency;

    public PlayerInfo(UUID id) {
        this.id = id;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
