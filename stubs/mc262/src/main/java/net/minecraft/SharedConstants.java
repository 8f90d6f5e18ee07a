/*
 * Stand-in of the game's development switches: debug shape drawing, off.
 */
package net.minecraft;

/** Stand-in: the game's constants. */
public final class SharedConstants {
    public static final boolean DEBUG_SHAPES = false;

    private SharedConstants() {
    }
}
