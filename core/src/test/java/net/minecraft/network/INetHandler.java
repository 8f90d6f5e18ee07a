/* Test fake of the 1.8.9 packet handler type for ReplayPlaybackTest. */
package net.minecraft.network;

public interface INetHandler {
}
