/*
 * Stand-in of the 26.3 and 26.4 render state of the first-person hands: the item each hand draws
 * (26.4 also keeps the stacks) and whether the player is scoping.
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Stand-in: the first-person hands' render state. */
public class FirstPersonHandsAndItemsRenderState {
    public final ItemStackRenderState mainHandRenderState = new ItemStackRenderState();
    public final ItemStackRenderState offHandRenderState = new ItemStackRenderState();
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public ItemStack offHandItem = ItemStack.EMPTY;
    public boolean isScoping;

    /** The item the hand draws. */
    public ItemStackRenderState item(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandRenderState : offHandRenderState;
    }
}
