/*
 * Stand-in of the game's sampler cache: one clamp-to-edge sampler per filter mode, with the
 * renderpearl filter modes and samplers of 26.3 and 26.4 beside the 26.2 ones.
 */
package com.mojang.blaze3d.systems;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

/** Stand-in: cached samplers. */
public final class SamplerCache {
    private final Map<FilterMode, GpuSampler> clamped = new EnumMap<>(FilterMode.class);

    public GpuSampler getClampToEdge(FilterMode filter) {
        return clamped.computeIfAbsent(filter, GpuSampler::new);
    }

    private final Map<com.mojang.renderpearl.api.textures.FilterMode, com.mojang.renderpearl.api.textures.GpuSampler>
            pearlClamped = new EnumMap<>(com.mojang.renderpearl.api.textures.FilterMode.class);

    public com.mojang.renderpearl.api.textures.GpuSampler getClampToEdge(
            com.mojang.renderpearl.api.textures.FilterMode filter) {
        return pearlClamped.computeIfAbsent(filter, com.mojang.renderpearl.api.textures.GpuSampler::new);
    }
}
