/*
 * Sets mipmap level limits on the currently bound 2D texture and has OpenGL build its mipmap
 * chain, calling LWJGL through method handles resolved once from a supplied class loader.
 */
package neutron.adapter.common.draw;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class ThumbnailMipmaps {
    private final MethodHandle parameter;
    private final MethodHandle generate;

    public ThumbnailMipmaps(ClassLoader loader) throws ReflectiveOperationException {
        var lookup = MethodHandles.publicLookup();
        parameter = lookup.findStatic(Class.forName("org.lwjgl.opengl.GL11", false, loader),
                "glTexParameteri", MethodType.methodType(void.class, int.class, int.class, int.class));
        generate = lookup.findStatic(Class.forName("org.lwjgl.opengl.GL30", false, loader),
                "glGenerateMipmap", MethodType.methodType(void.class, int.class));
    }

    public void generate(int width, int height) {
        // GL_TEXTURE_2D; the levels are capped through GL_TEXTURE_MAX_LEVEL and GL_TEXTURE_MAX_LOD
        var texture = 3553;
        // Index of the smallest level, floor(log2) of the larger side: for 256x100,
        // numberOfLeadingZeros(256) is 23, so maximum is 8.
        var maximum = 31 - Integer.numberOfLeadingZeros(Math.max(width, height));
        try {
            // invokeExact needs the call site to match exactly, so the arguments must stay int and
            // the result unused (void), or it throws WrongMethodTypeException.
            parameter.invokeExact(texture, 33085, maximum);
            parameter.invokeExact(texture, 33083, maximum);
            generate.invokeExact(texture);
        } catch (RuntimeException | Error failure) {
            throw failure;
        } catch (Throwable failure) {
            throw new IllegalStateException("Could not generate thumbnail mipmaps", failure);
        }
    }
}
