/*
 * Stand-in of the game's player: its abilities; getFlyingSpeed reads the abilities' flying speed,
 * doubled while sprinting (the two reads the fly boost hook matches), and 0.02 when not flying;
 * isScoping is true while a spyglass is in use.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemUseAnimation;

/** Stand-in: a player. */
public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() {
        return abilities;
    }

    public float getFlyingSpeed() {
        if (!abilities.flying) return 0.02F;
        return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
    }

    public boolean isScoping() {
        return isUsingItem() && getUseItem().getUseAnimation() == ItemUseAnimation.SPYGLASS;
    }
}
