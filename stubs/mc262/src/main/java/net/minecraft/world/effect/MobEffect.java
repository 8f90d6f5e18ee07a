/*
 * Stand-in of the game's status effect type: its name's translation key.
 */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** Stand-in: an effect type. */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public Component getDisplayName() {
        return Component.translatable(descriptionId);
    }
}
