/*
 * Stand-in of the 1.8.9 game's entity renderer base: textures and the name tag over an entity
 * (renderLivingLabel: placed over the head, scaled by 0.016666668 units a pixel, on a background
 * whose alpha goes through WorldRenderer.color, then the text; the shapes the nametag sites match).
 * The tag drawn is shown once it changes.
 */
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: draws one kind of entity. */
public abstract class Render<T extends Entity> {
    protected final RenderManager renderManager;

    protected Render(RenderManager renderManager) {
        this.renderManager = renderManager;
    }

    public abstract void doRender(T entity, double x, double y, double z, float entityYaw, float partialTicks);

    public void bindTexture(ResourceLocation location) {
        Minecraft.getMinecraft().getTextureManager().bindTexture(location);
    }

    protected void renderLivingLabel(Entity entityIn, String str, double x, double y, double z, int maxDistance) {
        FontRenderer font = Minecraft.getMinecraft().fontRendererObj;
        float size = 1.6F;
        float scale = 0.016666668F * size;
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) x, (float) y + entityIn.height + 0.5F, (float) z);
        GlStateManager.rotate(-renderManager.playerViewY, 0.0F, 1.0F, 0.0F);
        GlStateManager.scale(-scale, -scale, scale);
        String pose = GL11.pose();
        int half = font.getStringWidth(str) / 2;
        WorldRenderer renderer = Tessellator.getInstance().getWorldRenderer();
        renderer.begin(GL11.GL_QUADS);
        renderer.pos(-half - 1, -1, 0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
        renderer.pos(-half - 1, 8, 0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
        renderer.pos(half + 1, 8, 0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
        renderer.pos(half + 1, -1, 0).color(0.0F, 0.0F, 0.0F, 0.25F).endVertex();
        float alpha = renderer.lastAlpha();
        Tessellator.getInstance().draw();
        font.drawString(str, -half, 0, 0x20FFFFFF);
        GlStateManager.popMatrix();
        Main.show("name tag of " + entityIn.getName(), String.format(Locale.ROOT, "\"%s\" %s, background alpha %.2f",
                str, pose.substring(0, pose.indexOf(" facing")), alpha));
    }
}
