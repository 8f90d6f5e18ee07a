/*
 * Stand-in of LWJGL's OpenGL 3.0 entry points, recorded by GL11.
 */
package org.lwjgl.opengl;

/** Stand-in: OpenGL 3.0. */
public class GL30 extends GL20 {
    protected GL30() {
    }

    public static synchronized void glBindFramebuffer(int target, int framebuffer) {
        // Any name is bound, where core OpenGL rejects a name that glGenFramebuffers never
        // returned.
        if (target != READ_FRAMEBUFFER) INTEGERS.put(DRAW_BINDING, framebuffer);
        if (target != DRAW_FRAMEBUFFER) INTEGERS.put(READ_BINDING, framebuffer);
        record("glBindFramebuffer", target, framebuffer);
    }

    public static int glGenFramebuffers() {
        return name("glGenFramebuffers");
    }

    public static void glDeleteFramebuffers(int framebuffer) {
        record("glDeleteFramebuffers", framebuffer);
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {
        record("glFramebufferTexture2D", target, attachment, textureTarget, texture, level);
    }

    public static void glBlitFramebuffer(int sourceX0, int sourceY0, int sourceX1, int sourceY1, int destX0,
            int destY0, int destX1, int destY1, int mask, int filter) {
        // Only recorded: nothing is copied, unlike OpenGL's blit.
        record("glBlitFramebuffer", sourceX0, sourceY0, sourceX1, sourceY1, destX0, destY0, destX1, destY1, mask, filter);
    }

    public static void glBindVertexArray(int array) {
        set("glBindVertexArray", 0x85B5, array);
    }

    public static int glGenVertexArrays() {
        return name("glGenVertexArrays");
    }

    public static void glDeleteVertexArrays(int array) {
        record("glDeleteVertexArrays", array);
    }
}
