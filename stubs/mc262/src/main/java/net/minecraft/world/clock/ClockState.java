/*
 * Stand-in of the game's state of one level clock.
 */
package net.minecraft.world.clock;

/** Stand-in: a clock's state. */
public record ClockState(long totalTicks, float partialTick, float rate) {
}
