/*
 * Test fake of the 1.8.9 protocol state for ReplayPlaybackTest: the play state's server packets 1
 * (join) and 3 (time update).
 */
package net.minecraft.network;

import net.minecraft.network.play.server.S01PacketJoinGame;
import net.minecraft.network.play.server.S03PacketTimeUpdate;

public enum EnumConnectionState {
    PLAY;

    public Packet getPacket(EnumPacketDirection direction, int id) {
        return id == 1 ? new S01PacketJoinGame() : new S03PacketTimeUpdate();
    }
}
