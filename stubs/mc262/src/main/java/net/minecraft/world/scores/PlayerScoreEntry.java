/*
 * Stand-in of the game's score of one owner on an objective.
 */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

/** Stand-in: a score entry. */
public record PlayerScoreEntry(String owner, int value, Component display, NumberFormat numberFormat) {
}
