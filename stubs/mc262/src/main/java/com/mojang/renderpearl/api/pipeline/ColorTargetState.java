/*
 * Stand-in of the 26.3 and 26.4 colour target state of a pipeline, named in the renderpearl API:
 * its blend function, if any, its format (26.3; on 26.4 the pass layout gives it) and the channels
 * written.
 */
package com.mojang.renderpearl.api.pipeline;

import java.util.Optional;

import com.mojang.renderpearl.api.GpuFormat;

/** Stand-in: how a pipeline writes its colour target, 26.3 and 26.4. */
public record ColorTargetState(Optional<BlendFunction> blend, GpuFormat format, int writeMask) {
    public static final int WRITE_COLOR = 7;

    /** 26.4: no format; the pass layout holds it. */
    public ColorTargetState(Optional<BlendFunction> blend, int writeMask) {
        this(blend, null, writeMask);
    }
}
