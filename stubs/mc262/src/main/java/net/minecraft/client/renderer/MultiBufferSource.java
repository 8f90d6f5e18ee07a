/*
 * Stand-in of the game's source of vertex buffers, one per render type. BufferSource keeps a
 * BufferBuilder for each render type asked for.
 */
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Stand-in: vertex buffers by render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Stand-in: the buffers of a frame. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new ConcurrentHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, unused -> new BufferBuilder());
        }

        /** 26.1: ends the render type's batch; the stand-in keeps the buffer for reading. */
        public void endBatch(RenderType renderType) {
        }

        /** The buffers asked for, by render type. */
        public Map<RenderType, BufferBuilder> buffers() {
            return buffers;
        }
    }
}
