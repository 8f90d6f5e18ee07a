/*
 * Stand-in of the game's result of using something: whether the use went through.
 */
package net.minecraft.world;

/** Stand-in: the result of an interaction. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
