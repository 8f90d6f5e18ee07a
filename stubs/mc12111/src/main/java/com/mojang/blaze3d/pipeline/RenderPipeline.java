/*
 * Stand-in of the game's render pipeline: a named value, nothing more.
 */
package com.mojang.blaze3d.pipeline;

/** Stand-in: a render pipeline. */
public record RenderPipeline(String name) {
}
