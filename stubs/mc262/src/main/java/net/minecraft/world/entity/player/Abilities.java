/*
 * Stand-in of the game's player abilities: whether the player flies, and how fast.
 */
package net.minecraft.world.entity.player;

/** Stand-in: player abilities. */
public class Abilities {
    public volatile boolean flying;
    public volatile boolean mayfly;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }
}
