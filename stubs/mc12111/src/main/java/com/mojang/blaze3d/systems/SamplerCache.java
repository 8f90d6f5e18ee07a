/*
 * Stand-in of the game's sampler cache: one clamp-to-edge sampler per filter mode.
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
}
