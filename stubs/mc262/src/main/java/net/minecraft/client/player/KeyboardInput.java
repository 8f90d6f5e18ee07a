/*
 * Stand-in of the game's keyboard movement input: tick reads whether the sneak and sprint keys are
 * down, straight off the option fields (the reads the Toggle Sprint and Sneak hooks match).
 */
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Stand-in: movement keys. */
public class KeyboardInput {
    private final Options options;
    public boolean shiftKeyDown;
    public boolean sprintKeyDown;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    public void tick() {
        shiftKeyDown = options.keyShift.isDown();
        sprintKeyDown = options.keySprint.isDown();
    }
}
