/*
 * Stand-in of the game's random source, over java.util.Random.
 */
package net.minecraft.util;

import java.util.Random;

/** Stand-in: a random source. */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextFloat;
    }

    float nextFloat();
}
