/*
 * Stand-in of the 1.20.1 game's render system: the state the GUI draw sets and reads. The shader,
 * its colour and its textures are kept here; scissor, active and bound texture, blending, depth
 * test and culling go to the stand-in's GL, which keeps them for glIsEnabled and glGetInteger.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/** Stand-in: render system entry points. */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final int SCISSOR_TEST = 0x0C11, BLEND = 0x0BE2, DEPTH_TEST = 0x0B71, CULL_FACE = 0x0B44;
    private static Supplier<ShaderInstance> shader = () -> null;

    private RenderSystem() {
    }

    public static void enableScissor(int x, int y, int width, int height) {
        GL11.glEnable(SCISSOR_TEST);
        GL11.glScissor(x, y, width, height);
    }

    public static void disableScissor() {
        GL11.glDisable(SCISSOR_TEST);
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

    /**
     * Keeps the supplier itself, so each getShader call asks it anew and later changes behind it
     * show through; the game's RenderSystem instead calls the supplier once here and keeps the
     * shader it returns.
     */
    public static void setShader(Supplier<ShaderInstance> next) {
        shader = next;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static int getShaderTexture(int unit) {
        return SHADER_TEXTURES[unit];
    }

    public static void setShaderTexture(int unit, int texture) {
        SHADER_TEXTURES[unit] = texture;
    }

    public static void activeTexture(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void bindTexture(int texture) {
        GL11.glBindTexture(0x0DE1, texture);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(770, 771, 1, 0);
    }

    public static void blendFuncSeparate(int sourceColor, int destinationColor, int sourceAlpha,
                                         int destinationAlpha) {
        GL14.glBlendFuncSeparate(sourceColor, destinationColor, sourceAlpha, destinationAlpha);
    }

    public static void enableBlend() {
        GL11.glEnable(BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(BLEND);
    }

    public static void enableDepthTest() {
        GL11.glEnable(DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(DEPTH_TEST);
    }

    public static void enableCull() {
        GL11.glEnable(CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(CULL_FACE);
    }
}
