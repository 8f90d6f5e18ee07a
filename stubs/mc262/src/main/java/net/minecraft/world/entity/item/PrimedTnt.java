/*
 * Stand-in of the game's lit TNT: the ticks its fuse has left, which the script or a test sets.
 */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in: primed TNT. */
public class PrimedTnt extends Entity {
    private volatile int fuse = 80;

    public PrimedTnt(Level level) {
        super(level, UUID.randomUUID(), 0.15F);
        setSize(0.98F, 0.98F);
    }

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }
}
