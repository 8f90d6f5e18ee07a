/*
 * Stand-in of the game's three-valued setting.
 */
package net.minecraft.util;

/** Stand-in: true, false or the default. */
public enum TriState {
    TRUE, FALSE, DEFAULT
}
