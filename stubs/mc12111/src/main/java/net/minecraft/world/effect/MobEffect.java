/*
 * Stand-in of the game's effect kind: its name is its translation key.
 */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** Stand-in: an effect. */
public record MobEffect(String descriptionId) {
    public Component getDisplayName() {
        return Component.translatable(descriptionId);
    }
}
