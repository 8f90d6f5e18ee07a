/*
 * Stand-in of the 1.8.9 game's living entity: health (watched value 6), the hurt animation, the arm
 * swing and the potion swirls (their colour is watched value 7), with the methods the animation,
 * knockback and particle sites match: getSwingProgress, performHurtAnimation and
 * updatePotionEffects (which reads the colour with getWatchableObjectInt).
 */
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;

/** Stand-in: a living entity. */
public abstract class EntityLivingBase extends Entity {
    public int hurtTime;
    public float swingProgress;
    public int swingProgressInt;
    public boolean isSwingInProgress;
    protected final List<String> activePotions = new ArrayList<>();
    protected final ItemStack[] armor = new ItemStack[4];

    protected EntityLivingBase(World worldIn) {
        super(worldIn);
        dataWatcher.addObject(6, 20.0F);
        dataWatcher.addObject(7, 0);
    }

    public float getHealth() {
        return dataWatcher.getWatchableObjectFloat(6);
    }

    /** How far the arm's swing has gone (0 to 1). */
    public float getSwingProgress(float partialTickTime) {
        return swingProgress;
    }

    /** The entity was hurt: it flashes red for a while. */
    public void performHurtAnimation() {
        hurtTime = 10;
        Main.show("hurt", getName());
    }

    /** The armour worn in slot (0 boots to 3 helmet). */
    public ItemStack getCurrentArmor(int slot) {
        return armor[slot];
    }

    public List<String> getActivePotionEffects() {
        return activePotions;
    }

    /** The swirls of the entity's potions, in their colour. */
    protected void updatePotionEffects() {
        int color = dataWatcher.getWatchableObjectInt(7);
        if (color > 0) {
            worldObj.spawnParticle(EnumParticleTypes.SPELL_MOB, posX, posY + 1, posZ, (color >> 16 & 255) / 255.0,
                    (color >> 8 & 255) / 255.0, (color & 255) / 255.0);
        }
        Main.show("potion swirls around " + getName(), color > 0 ? String.format("#%06X", color) : "none");
    }

    @Override
    public void onUpdate() {
        updatePotionEffects();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isSwingInProgress) {
            swingProgressInt++;
            if (swingProgressInt >= 6) {
                swingProgressInt = 0;
                isSwingInProgress = false;
            }
        }
        swingProgress = swingProgressInt / 6.0F;
    }

    /** The arm swings. */
    public void swingItem() {
        isSwingInProgress = true;
        swingProgressInt = 0;
    }
}
