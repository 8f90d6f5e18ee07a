/*
 * Stand-in of the game's humanoid render state, the state armor is drawn for, with the stack worn
 * on the chest and the item in use: its hand and for how long.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Stand-in: a humanoid's render state. */
public class HumanoidRenderState extends ArmedEntityRenderState {
    // Cosmetics: the chest equipment.
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public boolean isUsingItem;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public float ticksUsingItem;
}
