/*
 * Stand-in of the game's score number format: how a score value is written.
 */
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.MutableComponent;

/** Stand-in: a number format. */
public interface NumberFormat {
    MutableComponent format(int value);
}
