/*
 * Stand-in of LWJGL's OpenGL 1.3 entry points, recorded by GL11.
 */
package org.lwjgl.opengl;

/** Stand-in: OpenGL 1.3. */
public class GL13 extends GL11 {
    protected GL13() {
    }

    public static void glActiveTexture(int unit) {
        set("glActiveTexture", 0x84E0, unit);
    }
}
