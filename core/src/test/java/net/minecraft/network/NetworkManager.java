/* Test fake of the 1.8.9 connection for ReplayPlaybackTest. */
package net.minecraft.network;

public class NetworkManager {
    public NetworkManager(EnumPacketDirection direction) {
    }
}
