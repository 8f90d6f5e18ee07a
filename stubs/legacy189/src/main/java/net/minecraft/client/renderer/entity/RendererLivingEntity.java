/*
 * Stand-in of the 1.8.9 game's living entity renderer: doRender places the model, scales it
 * (preRenderCallback), draws it with the entity's texture bound (renderModel: the model poses and
 * draws its parts), draws its layers (renderLayers, each with the hurt tint where
 * setBrightness applies it through GL11.glTexEnv: the hurt colour first, the flash colour second)
 * and its name (renderName, when canRenderName says so). These are the shapes the nametag, hit
 * colour, cosmetic and mob size sites match. How the entity was drawn is shown once it changes,
 * with the quads the client drew over it (the stand-in's GL11 counts them).
 */
package net.minecraft.client.renderer.entity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.main.Main;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: draws living entities. */
public abstract class RendererLivingEntity<T extends EntityLivingBase> extends Render<T> {
    protected ModelBase mainModel;
    protected final List<LayerRenderer<? super T>> layerRenderers = new ArrayList<>();
    private final FloatBuffer brightnessBuffer = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private final List<String> tints = new ArrayList<>();

    protected RendererLivingEntity(RenderManager renderManager, ModelBase model) {
        super(renderManager);
        mainModel = model;
    }

    public ModelBase getMainModel() {
        return mainModel;
    }

    @Override
    public void doRender(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) x, (float) y, (float) z);
        preRenderCallback(entity, partialTicks);
        String pose = GL11.pose();
        int quads = GL11.quads();
        renderModel(entity, 0.0F, 0.0F, entity.getEntityId() + partialTicks, 0.0F, entity.rotationPitch, 0.0625F);
        tints.clear();
        renderLayers(entity, 0.0F, 0.0F, partialTicks, entity.getEntityId(), 0.0F, entity.rotationPitch, 0.0625F);
        quads = GL11.quads() - quads;
        GlStateManager.popMatrix();
        renderName(entity, x, y, z);
        Main.show(entity.getName(), "drawn " + pose.substring(pose.indexOf("scale")) + (tints.isEmpty() ? ""
                : ", tinted " + String.join(", ", tints)) + mainModel.describe()
                + (quads > 0 ? ", " + quads + " quads drawn" : ""));
    }

    /** The model, posed and drawn with the entity's texture. */
    protected void renderModel(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                               float headPitch, float scale) {
        ResourceLocation texture = getEntityTexture(entity);
        if (texture != null) {
            bindTexture(texture);
        }
        mainModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
    }

    /** The entity's texture, none for the stand-in's mobs. */
    protected ResourceLocation getEntityTexture(T entity) {
        return null;
    }

    /** Before the model is drawn: the entity's own scale. */
    protected void preRenderCallback(T entity, float partialTickTime) {
    }

    protected void renderLayers(T entity, float limbSwing, float limbSwingAmount, float partialTicks,
                                float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        for (LayerRenderer<? super T> layer : layerRenderers) {
            boolean tinted = setBrightness(entity, partialTicks, layer.shouldCombineTextures());
            layer.doRenderLayer(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch,
                    scale);
            if (tinted) {
                float[] c = GL11.textureEnvColor();
                tints.add(String.format(Locale.ROOT, "%s (%.2f %.2f %.2f %.2f)", layer.name(), c[0], c[1], c[2], c[3]));
            }
        }
    }

    /** The hurt tint for a layer that takes it: red while hurt; false when none applies. */
    protected boolean setBrightness(T entity, float partialTicks, boolean combineTextures) {
        boolean hurt = entity.hurtTime > 0;
        boolean flash = getColorMultiplier(entity) != 0;
        if (!combineTextures || !hurt && !flash) {
            return false;
        }
        brightnessBuffer.clear();
        if (hurt) {
            brightnessBuffer.put(1.0F).put(0.0F).put(0.0F).put(0.3F);
            brightnessBuffer.flip();
            GL11.glTexEnv(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_COLOR, brightnessBuffer);
        } else {
            int color = getColorMultiplier(entity);
            brightnessBuffer.put((color >> 16 & 255) / 255.0F).put((color >> 8 & 255) / 255.0F)
                    .put((color & 255) / 255.0F).put((color >>> 24) / 255.0F);
            brightnessBuffer.flip();
            GL11.glTexEnv(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_COLOR, brightnessBuffer);
        }
        return true;
    }

    /** The flash colour of the entity (a creeper about to explode); none here. */
    protected int getColorMultiplier(T entity) {
        return 0;
    }

    protected void renderName(T entity, double x, double y, double z) {
        if (canRenderName(entity)) {
            renderLivingLabel(entity, entity.getName(), x, y, z, 64);
        }
    }

    /** Players other than the viewer show their names. */
    protected boolean canRenderName(T entity) {
        return entity instanceof EntityPlayer && entity != renderManager.livingPlayer;
    }
}
