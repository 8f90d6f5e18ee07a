/*
 * Stand-in of the game's sound event set: the caption shown for it, if any.
 */
package net.minecraft.client.sounds;

import net.minecraft.network.chat.Component;

/** Stand-in: the sounds of one event. */
public class WeighedSoundEvents {
    private final Component subtitle;

    public WeighedSoundEvents(Component subtitle) {
        this.subtitle = subtitle;
    }

    public Component getSubtitle() {
        return subtitle;
    }
}
