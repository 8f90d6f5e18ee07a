/*
 * Stand-in of the game's living entity: hurt time, the attack swing, the main arm and the item in
 * use (which hand, for how many ticks; tick counts them), as plain state.
 */
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Stand-in: a living entity. */
public abstract class LivingEntity extends Entity {
    public volatile int hurtTime;
    public int hurtDuration = 10;
    private volatile float attackAnim;
    private volatile HumanoidArm mainArm = HumanoidArm.RIGHT;
    private volatile ItemStack useItem = ItemStack.EMPTY;
    private volatile InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private volatile int ticksUsingItem;

    public float getAttackAnim(float partialTick) {
        return attackAnim;
    }

    public void setAttackAnim(float attackAnim) {
        this.attackAnim = attackAnim;
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    public void startUsingItem(InteractionHand hand, ItemStack stack) {
        usedItemHand = hand;
        useItem = stack;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public int getTicksUsingItem() {
        return ticksUsingItem;
    }

    @Override
    public void tick() {
        if (isUsingItem()) ticksUsingItem++;
    }
}
