/*
 * Stand-in of the 1.8.9 game's dropped item renderer: func_177077_a places the item (bobbing over
 * the ground) and says how many copies to draw, each drawn by RenderItem.renderItem (the calls the
 * dropped item sites follow and skip). Where it was drawn is shown once it changes.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

/** Stand-in: draws dropped items. */
public class RenderEntityItem extends Render<EntityItem> {
    private final RenderItem itemRenderer;

    public RenderEntityItem(RenderManager renderManager, RenderItem renderItem) {
        super(renderManager);
        itemRenderer = renderItem;
    }

    @Override
    public void doRender(EntityItem entity, double x, double y, double z, float entityYaw, float partialTicks) {
        ItemStack stack = entity.getEntityItem();
        IBakedModel model = itemRenderer.getItemModel(stack);
        GlStateManager.pushMatrix();
        int count = func_177077_a(entity, x, y, z, partialTicks, model);
        for (int i = 0; i < count; i++) {
            itemRenderer.renderItem(stack, model);
        }
        GlStateManager.popMatrix();
        Main.show("dropped " + stack.getDisplayName(), count + " drawn " + itemRenderer.lastPose());
    }

    /** Places the item and returns how many copies of it to draw. */
    private int func_177077_a(EntityItem itemIn, double x, double y, double z, float partialTicks, IBakedModel model) {
        GlStateManager.translate((float) x, (float) y + 0.25F, (float) z);
        return itemIn.getEntityItem().stackSize;
    }
}
