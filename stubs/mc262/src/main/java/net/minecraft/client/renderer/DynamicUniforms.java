/*
 * Stand-in of the game's per-draw uniforms: each transform written (model view, colour modulator,
 * model offset, texture matrix) is kept in order in place of a GPU buffer, and the slice it would
 * take is answered.
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in: the dynamic transform uniforms. */
public class DynamicUniforms {
    private static final int SIZE = 160;

    /** The transforms written, in order. */
    public final List<Transform> written = new CopyOnWriteArrayList<>();

    public GpuBufferSlice writeTransform(Matrix4f modelView, Matrix4f textureMatrix) {
        return writeTransform(modelView, new Vector4f(1F, 1F, 1F, 1F), new Vector3f(), textureMatrix);
    }

    public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset,
            Matrix4f textureMatrix) {
        written.add(new Transform(new Matrix4f(modelView), new Vector4f(colorModulator), new Vector3f(modelOffset),
                new Matrix4f(textureMatrix)));
        return new GpuBufferSlice((long) (written.size() - 1) * SIZE, SIZE);
    }

    /** Stand-in: one transform written. */
    public record Transform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
    }
}
