/*
 * Stand-in of the game's potion contents component: the effects a potion carries.
 */
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/** Stand-in: potion contents. */
public record PotionContents(List<MobEffectInstance> customEffects) {
    public Iterable<MobEffectInstance> getAllEffects() {
        return customEffects;
    }
}
