/*
 * Stand-in of the game's render target: a colour and a depth texture (with their views) of one
 * size and colour format, made by the device (the views 26.3 and 26.4's, on every release).
 */
package com.mojang.blaze3d.pipeline;

import java.util.Arrays;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in: a render target. */
public abstract class RenderTarget {
    public int width, height;
    protected final String label;
    protected final GpuFormat format;
    protected GpuTexture colorTexture, depthTexture;
    protected GpuTextureView colorTextureView, depthTextureView;

    protected RenderTarget(String label, GpuFormat format) {
        this.label = label;
        this.format = format;
    }

    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = RenderSystem.getDevice().createTexture(label + " / Color", format, width, height);
        depthTexture = RenderSystem.getDevice().createTexture(label + " / Depth", GpuFormat.DEPTH32, width, height);
        colorTextureView = view(colorTexture);
        depthTextureView = view(depthTexture);
    }

    private static GpuTextureView view(GpuTexture texture) {
        return new com.mojang.renderpearl.api.textures.GpuTextureView(
                (com.mojang.renderpearl.api.textures.GpuTexture) texture);
    }

    public void destroyBuffers() {
        colorTexture = depthTexture = null;
        colorTextureView = depthTextureView = null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public void copyDepthFrom(RenderTarget other) {
        System.arraycopy(other.depthTexture.pixels, 0, depthTexture.pixels, 0, depthTexture.pixels.length);
    }

    /** Fills the colour texture with one colour. */
    public void clear(int argb) {
        Arrays.fill(colorTexture.pixels, argb);
    }
}
