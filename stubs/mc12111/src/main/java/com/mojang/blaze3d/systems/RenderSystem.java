/*
 * Stand-in of the game's render system: the sampler cache, and fenced tasks, which run at once
 * since the stand-in has no GPU work to wait for.
 */
package com.mojang.blaze3d.systems;

/** Stand-in: render system entry points. */
public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static void queueFencedTask(Runnable task) {
        task.run();
    }
}
