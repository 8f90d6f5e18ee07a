/*
 * Stand-in of the 1.20.1 game's render system: the GL state the GUI draw sets and reads (scissor,
 * shader, shader colour and textures, active and bound texture, blending, depth test, culling),
 * kept as state since the stand-in has no GL context.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Stand-in: render system entry points. */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static final int[] SHADER_TEXTURES = new int[12];
    private static int[] scissor;
    private static Supplier<ShaderInstance> shader = () -> null;
    private static int activeTexture;
    private static int boundTexture;
    private static int[] blendFunction;
    private static boolean blend;
    private static boolean depthTest;
    private static boolean cull = true;

    private RenderSystem() {
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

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
        activeTexture = unit;
    }

    public static void bindTexture(int texture) {
        boundTexture = texture;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(770, 771, 1, 0);
    }

    public static void blendFuncSeparate(int sourceColor, int destinationColor, int sourceAlpha,
                                         int destinationAlpha) {
        blendFunction = new int[] {sourceColor, destinationColor, sourceAlpha, destinationAlpha};
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }
}
