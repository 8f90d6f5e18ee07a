/*
 * Stand-in of the 26.3 and 26.4 GPU sampler, named in the renderpearl API: its filter mode.
 */
package com.mojang.renderpearl.api.textures;

/** Stand-in: a sampler of 26.3 and 26.4. */
public record GpuSampler(FilterMode filter) {
}
