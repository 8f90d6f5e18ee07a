/*
 * Stand-in of the 1.8.9 game's entity render dispatcher: the viewer's place and facing, and the
 * renderer of each kind of entity.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;

/** Stand-in: picks each entity's renderer. */
public class RenderManager {
    public double viewerPosX;
    public double viewerPosY;
    public double viewerPosZ;
    public float playerViewY;
    public Entity livingPlayer;
    private RenderPlayer playerRenderer;
    private RendererLivingEntity mobRenderer;
    private RenderEntityItem itemRenderer;

    public void setRenderers(RenderItem renderItem) {
        playerRenderer = new RenderPlayer(this);
        mobRenderer = new RenderZombie(this);
        itemRenderer = new RenderEntityItem(this, renderItem);
    }

    /** The renderer of entity's kind. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> Render<T> getEntityRenderObject(Entity entity) {
        return (Render<T>) (entity instanceof AbstractClientPlayer ? playerRenderer
                : entity instanceof EntityLivingBase ? mobRenderer : itemRenderer);
    }

    public void renderEntityWithPosYaw(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        viewerPosX = livingPlayer.posX;
        viewerPosY = livingPlayer.posY;
        viewerPosZ = livingPlayer.posZ;
        playerViewY = livingPlayer.rotationYaw;
        if (entity instanceof AbstractClientPlayer player) {
            playerRenderer.doRender(player, x, y, z, yaw, partialTicks);
        } else if (entity instanceof EntityLivingBase living) {
            mobRenderer.doRender(living, x, y, z, yaw, partialTicks);
        } else if (entity instanceof EntityItem item) {
            itemRenderer.doRender(item, x, y, z, yaw, partialTicks);
        }
    }
}
