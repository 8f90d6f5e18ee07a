/*
 * Stand-in of the 1.8.9 game's first-person renderer: the held item (placed by
 * transformFirstPersonItem, posed by the item's use: eating and drinking, blocking, drawing a
 * bow; a map is held as a map) drawn through renderItem, and the overlays of fire, water and the
 * block the player is inside. These are the methods and calls the old-animation, overlay and hand
 * sites match. An empty hand shows the player's right arm (renderPlayerArm: placed right of the
 * view, the player's renderer draws it with the skin bound). Where the held item ended up (the stand-in's GL11 gives its pose) is shown as the
 * item or its use changes, and which overlays were drawn once it changes.
 */
package net.minecraft.client.renderer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import org.lwjgl.opengl.GL11;

/** Stand-in: draws the hand and what it holds. */
public class ItemRenderer {
    private final Minecraft mc;
    private boolean waterDrawn;
    private boolean blockDrawn;
    private String heldState = "";

    public ItemRenderer(Minecraft mcIn) {
        mc = mcIn;
    }

    public void renderItemInFirstPerson(float partialTicks) {
        AbstractClientPlayer player = mc.thePlayer;
        float swing = player.getSwingProgress(partialTicks);
        ItemStack stack = player.getHeldItem();
        GlStateManager.pushMatrix();
        String use = "held";
        if (stack != null && stack.getItem() == Item.FILLED_MAP) {
            renderItemMap(player, 0.0F, 0.0F, swing);
            use = "map";
        } else if (stack != null && player.getItemInUseCount() > 0) {
            switch (stack.getItemUseAction()) {
                case EAT, DRINK -> {
                    performDrinking(player, partialTicks);
                    transformFirstPersonItem(0.0F, 0.0F);
                    use = "eaten";
                }
                case BLOCK -> {
                    transformFirstPersonItem(0.0F, swing);
                    doBlockTransformations();
                    use = "blocking";
                }
                case BOW -> {
                    transformFirstPersonItem(0.0F, 0.0F);
                    doBowTransformations(partialTicks, player);
                    use = "drawn";
                }
                default -> transformFirstPersonItem(0.0F, swing);
            }
        } else {
            transformFirstPersonItem(0.0F, swing);
        }
        if (stack != null && stack.getItem() != Item.FILLED_MAP) {
            renderItem(player, stack, ItemCameraTransforms.TransformType.FIRST_PERSON);
        } else if (stack == null) {
            renderPlayerArm(player, 0.0F, swing);
        }
        GlStateManager.popMatrix();
        String state = stack == null ? "hand" : stack.getDisplayName() + " " + use + (stack.hasEffect() ? ", glinting" : "");
        if (!state.equals(heldState)) {
            heldState = state;
            Main.show("held item", state + (stack == null ? "" : " " + mc.getRenderItem().lastPose()));
        }
    }

    /** The player's right arm, raised into the view's lower right, turned by the swing. */
    private void renderPlayerArm(AbstractClientPlayer clientPlayer, float equipProgress, float swingProgress) {
        GlStateManager.translate(0.6F, -0.6F - equipProgress * 0.6F, -0.7F);
        GlStateManager.rotate(swingProgress * 40.0F + 45.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(-100.0F, 1.0F, 0.0F, 0.0F);
        mc.getTextureManager().bindTexture(clientPlayer.getLocationSkin());
        RenderPlayer renderer = (RenderPlayer) mc.getRenderManager().<AbstractClientPlayer>getEntityRenderObject(
                clientPlayer);
        renderer.renderRightArm(clientPlayer);
    }

    /** Draws stack as entity holds it. */
    public void renderItem(EntityLivingBase entityIn, ItemStack heldStack, ItemCameraTransforms.TransformType transform) {
        mc.getRenderItem().renderItem(heldStack, mc.getRenderItem().getItemModel(heldStack));
    }

    /** The held item's place right of the view, moved down while equipping, turned by the swing. */
    private void transformFirstPersonItem(float equipProgress, float swingProgress) {
        GlStateManager.translate(0.5F, -0.5F - equipProgress * 0.6F, -0.7F);
        GlStateManager.rotate(swingProgress * -25.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.scale(0.4F, 0.4F, 0.4F);
    }

    /** A sword held to block: turned across the view. */
    public void doBlockTransformations() {
        GlStateManager.translate(-0.5F, 0.2F, 0.0F);
        GlStateManager.rotate(30.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.rotate(-80.0F, 1.0F, 0.0F, 0.0F);
    }

    /** A bow being drawn: pulled back as the use goes on. */
    private void doBowTransformations(float partialTicks, AbstractClientPlayer clientPlayer) {
        float used = (clientPlayer.getHeldItem().getMaxItemUseDuration() - clientPlayer.getItemInUseCount()
                + partialTicks) / 20.0F;
        GlStateManager.rotate(-15.0F, 0.0F, 0.0F, 1.0F);
        GlStateManager.translate(0.0F, 0.0F, Math.min(used, 1.0F) * 0.2F);
    }

    /** Eating or drinking: the item raised to the mouth. */
    private void performDrinking(AbstractClientPlayer clientPlayer, float partialTicks) {
        GlStateManager.translate(0.0F, 0.2F, 0.1F);
        GlStateManager.rotate(20.0F, 1.0F, 0.0F, 0.0F);
    }

    /** A map held in both hands. */
    private void renderItemMap(AbstractClientPlayer clientPlayer, float pitch, float equipmentProgress,
                               float swingProgress) {
        GlStateManager.translate(0.0F, -0.3F, -0.6F);
        GlStateManager.scale(0.38F, 0.38F, 0.38F);
        mc.getRenderItem().renderItem(clientPlayer.getHeldItem(), mc.getRenderItem().getItemModel(
                clientPlayer.getHeldItem()));
    }

    /** The overlays of fire, water and the block the player is in. */
    public void renderOverlays(float partialTicks) {
        EntityPlayerSP player = mc.thePlayer;
        waterDrawn = false;
        blockDrawn = false;
        if (player.insideBlock) {
            renderInsideOfBlock(partialTicks, null);
        }
        if (player.inWater) {
            renderWaterOverlayTexture(partialTicks);
        }
        if (player.isBurning) {
            renderFireInFirstPerson(partialTicks);
        }
        Main.show("water overlay", waterDrawn ? "drawn" : "not drawn");
        Main.show("in-block overlay", blockDrawn ? "drawn" : "not drawn");
    }

    private void renderInsideOfBlock(float partialTicks, TextureAtlasSprite atlas) {
        blockDrawn = true;
    }

    private void renderWaterOverlayTexture(float partialTicks) {
        waterDrawn = true;
    }

    private void renderFireInFirstPerson(float partialTicks) {
        GlStateManager.color(1.0F, 1.0F, 1.0F, 0.9F);
        GlStateManager.pushMatrix();
        GlStateManager.translate(-0.24F, -0.3F, 0.0F);
        float[] at = GlStateManager.lastTranslation();
        float alpha = GlStateManager.lastColor()[3];
        GlStateManager.popMatrix();
        Main.show("fire overlay", String.format(Locale.ROOT, "at height %.2f, alpha %.2f", at[1], alpha));
    }
}
