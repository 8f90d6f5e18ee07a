/*
 * Stand-in of the game's render state of a group of item copies: the item shown and how many
 * copies are drawn.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

/** Stand-in: copies of an item to draw. */
public class ItemClusterRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
    public int count;
}
