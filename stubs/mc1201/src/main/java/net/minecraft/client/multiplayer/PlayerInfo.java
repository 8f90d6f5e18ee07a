/*
 * Stand-in of the game's player list entry: the latency the server reports for the player.
 */
package net.minecraft.client.multiplayer;

/** Stand-in: a player list entry. */
public class PlayerInfo {
    private int latency;

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
