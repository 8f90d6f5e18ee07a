/* Test fake of the 1.8.9 client world for ReplayPlaybackTest: the time the server last sent. */
package net.minecraft.client.multiplayer;

public class WorldClient {
    public long worldTime;
}
