/*
 * Stand-in of the game's state of one level clock as sent to a client.
 */
package net.minecraft.world.clock;

/** Stand-in: a clock's state as sent. */
public record ClockNetworkState(long totalTicks, float partialTick, float rate) {
}
