/*
 * Stand-in of the game's status effect: its name is its translation key (no language is loaded).
 */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** Stand-in: a status effect. */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public Component getDisplayName() {
        return Component.translatable(descriptionId);
    }
}
