/*
 * Stand-in of LWJGL's OpenGL 3.0 entry points, recorded by GL11.
 */
package org.lwjgl.opengl;

/** Stand-in: OpenGL 3.0. */
public class GL30 extends GL14 {
    protected GL30() {
    }

    public static void glGenerateMipmap(int target) {
        record("glGenerateMipmap", target);
    }
}
