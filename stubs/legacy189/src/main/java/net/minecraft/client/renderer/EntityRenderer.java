/*
 * Stand-in of the 1.8.9 game's frame renderer. updateCameraAndRender asks whether the window is
 * active, turns the player by the mouse (setAngles, scaled by the sensitivity option), works out the pointer in GUI units (from a
 * ScaledResolution), draws the world, then the HUD (renderGameOverlay) and the open screen
 * (drawScreen) over it. The world pass sets the fog colour and the camera (the FOV from
 * getFOVModifier, the hurt shake, orientCamera), the fog, the sky, blocks, entities, particles,
 * rain and the hand (renderHand); these are the methods and calls the FOV, camera, freelook,
 * fog, weather, GUI scale and capture sites match. What the camera, fog and weather came to is
 * shown once it changes; each part of the frame is named for the stand-in's GL11.
 */
package net.minecraft.client.renderer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.main.Main;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.BlockPos;
import net.minecraft.util.Vec3;
import net.minecraft.world.biome.BiomeGenBase;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

/** Stand-in: renders each frame. */
public class EntityRenderer {
    private final Minecraft mc;
    private float farPlaneDistance = 128.0F;
    private float fovModifierHand = 1.0F;
    private boolean shaking;
    float fogColorRed;
    float fogColorGreen;
    float fogColorBlue;

    public EntityRenderer(Minecraft mcIn) {
        mc = mcIn;
    }

    /** Once a tick: the FOV takes the player's speed. */
    public void updateRenderer() {
        fovModifierHand = mc.thePlayer.getFovModifier();
    }

    public void updateCameraAndRender(float partialTicks, long nanoTime) {
        boolean active = Display.isActive();
        if (active && mc.inGameHasFocus && mc.thePlayer != null) {
            mc.mouseHelper.mouseXYChange();
            float speed = mc.gameSettings.mouseSensitivity * 2.0F;
            Entity player = mc.thePlayer;
            player.setAngles(mc.mouseHelper.deltaX * speed, mc.mouseHelper.deltaY * speed);
        }
        ScaledResolution resolution = new ScaledResolution(mc);
        int width = resolution.getScaledWidth();
        int height = resolution.getScaledHeight();
        int mouseX = Mouse.getX() * width / mc.displayWidth;
        int mouseY = height - Mouse.getY() * height / mc.displayHeight - 1;
        if (mc.theWorld != null) {
            renderWorld(partialTicks, nanoTime);
            setupOverlayRendering();
            GL11.section("hud");
            mc.ingameGUI.renderGameOverlay(partialTicks);
        }
        if (mc.currentScreen != null) {
            setupOverlayRendering();
            GL11.section("screen " + mc.currentScreen.getClass().getSimpleName());
            mc.currentScreen.drawScreen(mouseX, mouseY, partialTicks);
        }
    }

    /** GUI drawing: GUI units from the top left. */
    public void setupOverlayRendering() {
        ScaledResolution resolution = new ScaledResolution(mc);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, resolution.getScaledWidth(), resolution.getScaledHeight(), 0, 1000, 3000);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0, 0, -2000);
    }

    private void renderWorld(float partialTicks, long finishTimeNano) {
        renderWorldPass(2, partialTicks, finishTimeNano);
    }

    private void renderWorldPass(int pass, float partialTicks, long finishTimeNano) {
        GL11.section("world");
        updateFogColor(partialTicks);
        Main.show("fog colour", String.format(Locale.ROOT, "%.2f %.2f %.2f", fogColorRed, fogColorGreen, fogColorBlue));
        setupCameraTransform(partialTicks, pass);
        setupFog(0, partialTicks);
        Main.show("fog", GL11.glIsEnabled(GL11.GL_FOG) ? "on" : "off");
        Main.show("gamma", String.format(Locale.ROOT, "%.2f", mc.gameSettings.gammaSetting));
        mc.renderGlobal.renderSky(partialTicks, pass);
        mc.renderGlobal.renderBlocks(partialTicks);
        mc.renderGlobal.renderEntities(mc.thePlayer, partialTicks);
        mc.effectRenderer.renderParticles(mc.thePlayer, partialTicks);
        renderRainSnow(partialTicks);
        renderHand(partialTicks, pass);
    }

    private void setupCameraTransform(float partialTicks, int pass) {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        Project.gluPerspective(getFOVModifier(partialTicks, true), mc.displayWidth / (float) mc.displayHeight, 0.05F,
                farPlaneDistance * 2.0F);
        Main.show("world fov", String.format(Locale.ROOT, "%.1f", GL11.projectionFov()));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        shaking = false;
        hurtCameraEffect(partialTicks);
        Main.show("hurt camera", mc.thePlayer.hurtTime > 0 ? shaking ? "shaking" : "steady" : "not hurt");
        orientCamera(partialTicks);
    }

    /** The field of view: the option (widened by the player's speed) for the world, 70 for the hand. */
    private float getFOVModifier(float partialTicks, boolean useFOVSetting) {
        float fov = 70.0F;
        if (useFOVSetting) {
            fov = mc.gameSettings.fovSetting;
            fov *= fovModifierHand;
        }
        return fov;
    }

    private void hurtCameraEffect(float partialTicks) {
        if (mc.thePlayer.hurtTime > 0) {
            GL11.glRotatef(mc.thePlayer.hurtTime * 1.4F, 0.0F, 0.0F, 1.0F);
            shaking = true;
        }
    }

    private void orientCamera(float partialTicks) {
        Entity entity = mc.thePlayer;
        float eyeHeight = entity.getEyeHeight();
        int view = mc.gameSettings.thirdPersonView;
        float yaw = entity.prevRotationYaw + (entity.rotationYaw - entity.prevRotationYaw) * partialTicks;
        float pitch = entity.prevRotationPitch + (entity.rotationPitch - entity.prevRotationPitch) * partialTicks;
        if (view > 0) {
            GL11.glTranslatef(0.0F, 0.0F, -4.0F);
        }
        GL11.glRotatef(pitch, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(yaw + 180.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(0.0F, -eyeHeight, 0.0F);
        Main.show("camera", String.format(Locale.ROOT, "yaw %.1f pitch %.1f, eyes %.2f up, %s (player faces %s)",
                yaw, pitch, eyeHeight, view == 0 ? "first person" : "third person", facing(entity)));
    }

    /** Where entity faces (read outside orientCamera, whose reads of it the camera may change). */
    private static String facing(Entity entity) {
        return String.format(Locale.ROOT, "%.1f %.1f", entity.rotationYaw, entity.rotationPitch);
    }

    private void setupFog(int startCoords, float partialTicks) {
        GlStateManager.enableFog();
    }

    private void updateFogColor(float partialTicks) {
        Vec3 fog = mc.theWorld.getFogColor(partialTicks);
        fogColorRed = (float) fog.xCoord;
        fogColorGreen = (float) fog.yCoord;
        fogColorBlue = (float) fog.zCoord;
        GlStateManager.clearColor(fogColorRed, fogColorGreen, fogColorBlue, 0.0F);
    }

    private void renderRainSnow(float partialTicks) {
        float rain = mc.theWorld.getRainStrength(partialTicks);
        String shown = "none";
        if (rain > 0.0F) {
            BlockPos pos = new BlockPos(mc.thePlayer.posX, mc.thePlayer.posY, mc.thePlayer.posZ);
            BiomeGenBase biome = mc.theWorld.getBiomeGenForCoords(pos);
            if (biome.canSpawnLightningBolt()) {
                float temperature = biome.getFloatTemperature(pos);
                WorldRenderer renderer = Tessellator.getInstance().getWorldRenderer();
                renderer.begin(GL11.GL_QUADS);
                for (int corner = 0; corner < 4; corner++) {
                    renderer.pos(corner / 2, 64 + corner % 2 * 10, 2).color(1.0F, 1.0F, 1.0F, rain * 0.5F).endVertex();
                }
                shown = String.format(Locale.ROOT, "%s, strength %.2f, alpha %.2f",
                        temperature < 0.15F ? "snow" : "rain", rain, renderer.lastAlpha());
                Tessellator.getInstance().draw();
            }
        }
        Main.show("precipitation", shown);
    }

    private void renderHand(float partialTicks, int pass) {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        float fov = getFOVModifier(partialTicks, false);
        Project.gluPerspective(fov, mc.displayWidth / (float) mc.displayHeight, 0.05F, farPlaneDistance * 2.0F);
        Main.show("hand fov", String.format(Locale.ROOT, "%.1f", GL11.projectionFov()));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        if (mc.gameSettings.thirdPersonView == 0) {
            GL11.section("hand");
            mc.itemRenderer.renderItemInFirstPerson(partialTicks);
            mc.itemRenderer.renderOverlays(partialTicks);
        }
    }

    /** The player to draw the world from (the stand-in has no spectating). */
    public EntityPlayer getViewEntity() {
        return mc.thePlayer;
    }
}
