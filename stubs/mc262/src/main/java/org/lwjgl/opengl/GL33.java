/*
 * Stand-in of LWJGL's OpenGL 3.3 entry points, recorded by GL11.
 */
package org.lwjgl.opengl;

/** Stand-in: OpenGL 3.3. */
public class GL33 extends GL30 {
    protected GL33() {
    }

    public static void glBindSampler(int unit, int sampler) {
        set("glBindSampler", 0x8919, sampler);
    }
}
