/*
 * Stand-in of the game's item render state: the stack it shows, where, and the model's bounding
 * box (a flat item model, one sixteenth deep); submit hands the item to the collector.
 */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Stand-in: an item ready to draw. */
public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext context = ItemDisplayContext.NONE;
    private final AABB modelBoundingBox = new AABB(0, 0, 0.46875, 1, 1, 0.53125);

    public void update(ItemStack stack, ItemDisplayContext context) {
        this.stack = stack;
        this.context = context;
    }

    public AABB getModelBoundingBox() {
        return modelBoundingBox;
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) {
        collector.submitItem(pose, stack, context, light);
    }

    // Shields: whether there is an item to draw.
    public boolean isEmpty() {
        return stack.isEmpty();
    }
}
