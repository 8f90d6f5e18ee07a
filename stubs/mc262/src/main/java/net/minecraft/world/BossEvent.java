/*
 * Stand-in of the game's boss bar: its name and progress (0 to 1).
 */
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** Stand-in: a boss bar. */
public abstract class BossEvent {
    private Component name;
    private float progress;

    protected BossEvent(Component name, float progress) {
        this.name = name;
        this.progress = progress;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
