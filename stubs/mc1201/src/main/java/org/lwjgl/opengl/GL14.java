/*
 * Stand-in of LWJGL's OpenGL 1.4 entry points, recorded by GL11.
 */
package org.lwjgl.opengl;

/** Stand-in: OpenGL 1.4. */
public class GL14 extends GL13 {
    protected GL14() {
    }

    public static synchronized void glBlendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha,
            int destinationAlpha) {
        // Unlike LWJGL's, this makes no GL call; it only stores state.
        INTEGERS.put(0x80C9, sourceRgb);
        INTEGERS.put(0x80C8, destinationRgb);
        INTEGERS.put(0x80CB, sourceAlpha);
        INTEGERS.put(0x80CA, destinationAlpha);
        record("glBlendFuncSeparate", sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
    }
}
