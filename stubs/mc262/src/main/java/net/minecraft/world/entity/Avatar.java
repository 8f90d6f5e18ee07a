/*
 * Stand-in of the game's avatar: a living entity shaped and drawn like a player, whose cape shows
 * unless the script or a test hides it.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** Stand-in: an avatar. */
public abstract class Avatar extends LivingEntity {
    private volatile boolean capeShown = true;

    protected Avatar(Level level, UUID uuid, float eyeHeight) {
        super(level, uuid, eyeHeight);
    }

    public boolean isCapeShown() {
        return capeShown;
    }

    public void setCapeShown(boolean capeShown) {
        this.capeShown = capeShown;
    }
}
