/*
 * Draws rounded fills, rings, hue shapes and blurred shadows straight into the current OpenGL
 * framebuffer, for the releases whose GUI draws immediately (1.20.1, 1.21.4). The shape shaders
 * are the shared blaze3d-layout sources of UiShaders, compiled into an own program with own vertex
 * array, vertex buffer and the two uniform blocks they read (identity transforms, full colour);
 * positions are given in clip space, so the projection is the identity. Everything GL is created
 * on the first draw, on the render thread, through LWJGL found in the game's class loader; if that
 * fails the shape path stays closed and fill and shadow answer false. Each draw writes one quad,
 * whose corners go through the canvas pose, the caller's JOML matrix (GUI units) when given, and
 * the viewport, and puts back every piece of GL state it changed; the host's scissor stays in
 * force. close deletes the GL objects.
 */
package neutron.adapter.common.draw;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.render.UiFill;
import neutron.core.render.UiShaders;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;

/** Analytic GUI shapes drawn with an own GL program. */
public final class DirectGuiShapes {
    /**
     * OpenGL enum values, named after their GL constants; they are passed as plain ints because
     * every GL entry point is reached through method handles looked up at run time rather than
     * linked.
     */
    private static final int ARRAY_BUFFER = 0x8892, UNIFORM_BUFFER = 0x8A11, STATIC_DRAW = 0x88E4,
            STREAM_DRAW = 0x88E0, FLOAT = 0x1406, INT = 0x1404, UNSIGNED_BYTE = 0x1401,
            TRIANGLE_FAN = 0x0006, VERTEX_SHADER = 0x8B31, FRAGMENT_SHADER = 0x8B30,
            COMPILE_STATUS = 0x8B81, LINK_STATUS = 0x8B82, CURRENT_PROGRAM = 0x8B8D,
            VERTEX_ARRAY_BINDING = 0x85B5, ARRAY_BUFFER_BINDING = 0x8894, UNIFORM_BUFFER_BINDING = 0x8A28,
            VIEWPORT = 0x0BA2, BLEND = 0x0BE2, DEPTH_TEST = 0x0B71, CULL_FACE = 0x0B44,
            BLEND_SRC_RGB = 0x80C9, BLEND_DST_RGB = 0x80C8, BLEND_SRC_ALPHA = 0x80CB, BLEND_DST_ALPHA = 0x80CA,
            BLEND_EQUATION_RGB = 0x8009, BLEND_EQUATION_ALPHA = 0x883D, FUNC_ADD = 0x8006,
            SRC_ALPHA = 0x0302, ONE_MINUS_SRC_ALPHA = 0x0303, ONE = 1;
    /** Uniform block bindings: DynamicTransforms and Projection. */
    private static final int TRANSFORMS = 0, PROJECTION = 1;
    /** Position 3f, Color 4ub, UV0 2f, UV1 2i, UV2 2i, Normal 3f, LineWidth 1f. */
    private static final int STRIDE = 12 + 4 + 8 + 8 + 8 + 12 + 4;
    /**
     * The index of each name is the attribute location bound in link and the index used by the
     * attribute pointers in createBuffers, so this order, the byte offsets there and the STRIDE
     * sum of 56 bytes must change together.
     */
    private static final String[] ATTRIBUTES = {"Position", "Color", "UV0", "UV1", "UV2", "Normal", "LineWidth"};

    /**
     * The game's class loader; LWJGL classes are looked up through it rather than through this
     * class's own loader.
     */
    private final ClassLoader loader;
    /**
     * Room for exactly the four corners of one quad (4 × 56 = 224 bytes), refilled on each draw;
     * direct and in native order so GL reads the floats and ints as written.
     */
    private final ByteBuffer vertices = ByteBuffer.allocateDirect(4 * STRIDE).order(ByteOrder.nativeOrder());
    /**
     * Filled from GL_VIEWPORT on each draw; elements 2 and 3, the width and height in pixels, turn
     * pixel positions into clip space.
     */
    private final int[] viewport = new int[4];
    /**
     * These handles stay null until open succeeds; each GL name below becomes nonzero only after
     * the handle that deletes it was looked up, so close never calls a missing handle.
     */
    private MethodHandle getInteger, getIntegerv, getIntegerIndexed, isEnabled, enable, disable, drawArrays;
    private MethodHandle blendFunc, blendEquation, useProgram, bindVertexArray, bindBuffer, bufferData;
    private MethodHandle bindBufferBase, deleteProgram, deleteVertexArray, deleteBuffer;
    /**
     * GL object names; zero means not created or already deleted.
     */
    private int program, vertexArray, vertexBuffer, transforms, projection;
    /**
     * At most one of these is true: both false before the first draw, opened after a full setup,
     * unavailable after a failure or close, and then open never tries again.
     */
    private boolean opened, unavailable;

    /** Keeps the loader; nothing is looked up until the first shape is drawn. */
    public DirectGuiShapes(ClassLoader loader) {
        // Only the loader is stored, so constructing this on a thread without a GL context is
        // harmless.
        this.loader = loader;
    }

    /** Draws a rounded fill, ring or hue shape; false when the shape path could not be opened. */
    public boolean fill(UiSubmission.Pose pose, double scale, Object callerMatrix, UiFill fill) {
        // Mode bits: 1 for hue, 2 for ring, and 4 (used by shadow) for a shadow; a hue ring gives
        // 3.
        int mode = (fill.hue ? 1 : 0) | (fill.ring ? 2 : 0);
        // The fill quad is pushed out by one unit on every side, and the ring width travels in the
        // detail slot.
        return draw(pose, scale, callerMatrix, fill.left, fill.top, fill.width, fill.height,
                1f, fill.radius, fill.ringWidth, fill.argb, mode);
    }

    /** Draws a blurred shadow: the quad grows by twice the blur, which is also the radius. */
    public boolean shadow(UiSubmission.Pose pose, double scale, Object callerMatrix, UiShadow shadow) {
        // For blur 6 the quad grows by 12 on each side, the radius is 6, the shadow alpha travels
        // in the detail slot, the colour is 0 and the mode is 4.
        return draw(pose, scale, callerMatrix, shadow.x, shadow.y, shadow.width, shadow.height,
                2f * shadow.blur, shadow.blur, shadow.alpha, 0, 4);
    }

    /**
     * Finds a public static LWJGL method by its exact signature; initialize false only loads the
     * class, and a missing class or method throws ReflectiveOperationException, which open turns
     * into a closed shape path.
     */
    private MethodHandle gl(String owner, String name, Class<?> returns, Class<?>... parameters)
            throws ReflectiveOperationException {
        Class<?> type = Class.forName("org.lwjgl.opengl." + owner, false, loader);
        return MethodHandles.publicLookup().findStatic(type, name, MethodType.methodType(returns, parameters));
    }

    /**
     * The outcome is cached: the first call looks up every handle draw and close need, links the
     * program and creates the buffers, and later calls just return it.
     */
    private boolean open() {
        if (opened || unavailable) return opened;
        try {
            getInteger = gl("GL11", "glGetInteger", int.class, int.class);
            getIntegerv = gl("GL11", "glGetIntegerv", void.class, int.class, int[].class);
            getIntegerIndexed = gl("GL30", "glGetIntegeri", int.class, int.class, int.class);
            isEnabled = gl("GL11", "glIsEnabled", boolean.class, int.class);
            enable = gl("GL11", "glEnable", void.class, int.class);
            disable = gl("GL11", "glDisable", void.class, int.class);
            drawArrays = gl("GL11", "glDrawArrays", void.class, int.class, int.class, int.class);
            blendFunc = gl("GL14", "glBlendFuncSeparate", void.class, int.class, int.class, int.class, int.class);
            blendEquation = gl("GL20", "glBlendEquationSeparate", void.class, int.class, int.class);
            useProgram = gl("GL20", "glUseProgram", void.class, int.class);
            bindVertexArray = gl("GL30", "glBindVertexArray", void.class, int.class);
            bindBuffer = gl("GL15", "glBindBuffer", void.class, int.class, int.class);
            bufferData = gl("GL15", "glBufferData", void.class, int.class, ByteBuffer.class, int.class);
            bindBufferBase = gl("GL30", "glBindBufferBase", void.class, int.class, int.class, int.class);
            deleteProgram = gl("GL20", "glDeleteProgram", void.class, int.class);
            deleteVertexArray = gl("GL30", "glDeleteVertexArrays", void.class, int.class);
            deleteBuffer = gl("GL15", "glDeleteBuffers", void.class, int.class);
            program = link();
            createBuffers();
            opened = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            unavailable = true;
            // Deletes whatever was created before the failure and leaves unavailable set, so every
            // later fill or shadow answers false.
            close();
        }
        return opened;
    }

    /**
     * A failed compile reads the info log, deletes the shader and throws IllegalStateException, a
     * RuntimeException that open catches.
     */
    private int compile(MethodHandle create, int type, String source) throws ReflectiveOperationException {
        int shader = (int) MemberBindings.call(create, type);
        MemberBindings.call(gl("GL20", "glShaderSource", void.class, int.class, CharSequence.class), shader, source);
        MemberBindings.call(gl("GL20", "glCompileShader", void.class, int.class), shader);
        if ((int) MemberBindings.call(gl("GL20", "glGetShaderi", int.class, int.class, int.class), shader,
                COMPILE_STATUS) == 0) {
            String log = (String) MemberBindings.call(
                    gl("GL20", "glGetShaderInfoLog", String.class, int.class), shader);
            MemberBindings.call(gl("GL20", "glDeleteShader", void.class, int.class), shader);
            throw new IllegalStateException("GUI shape shader did not compile: " + log);
        }
        return shader;
    }

    /** Compiles the blaze-layout shape shaders and links them with fixed attribute locations. */
    private int link() throws ReflectiveOperationException {
        MethodHandle create = gl("GL20", "glCreateShader", int.class, int.class);
        MethodHandle deleteShader = gl("GL20", "glDeleteShader", void.class, int.class);
        int vertex = compile(create, VERTEX_SHADER, UiShaders.source("blaze-fill.vert"));
        int fragment;
        try {
            fragment = compile(create, FRAGMENT_SHADER, UiShaders.deferredShapes(false));
        } catch (RuntimeException failure) {
            MemberBindings.call(deleteShader, vertex);
            throw failure;
        }
        int linked = (int) MemberBindings.call(gl("GL20", "glCreateProgram", int.class));
        MethodHandle attach = gl("GL20", "glAttachShader", void.class, int.class, int.class);
        MethodHandle location = gl("GL20", "glBindAttribLocation", void.class, int.class, int.class, CharSequence.class);
        MemberBindings.call(attach, linked, vertex);
        MemberBindings.call(attach, linked, fragment);
        // Locations are bound before glLinkProgram because they only take effect at link.
        for (int i = 0; i < ATTRIBUTES.length; i++) MemberBindings.call(location, linked, i, ATTRIBUTES[i]);
        MemberBindings.call(gl("GL20", "glLinkProgram", void.class, int.class), linked);
        // The shaders stay attached to the program, which keeps them alive until it is deleted.
        MemberBindings.call(deleteShader, vertex);
        MemberBindings.call(deleteShader, fragment);
        // On a link failure only the program is left to delete, since both shaders were already
        // flagged for deletion above.
        if ((int) MemberBindings.call(gl("GL20", "glGetProgrami", int.class, int.class, int.class), linked,
                LINK_STATUS) == 0) {
            String log = (String) MemberBindings.call(gl("GL20", "glGetProgramInfoLog", String.class, int.class), linked);
            MemberBindings.call(deleteProgram, linked);
            throw new IllegalStateException("GUI shape program did not link: " + log);
        }
        // Block bindings must match the binding points draw attaches the buffers to with
        // glBindBufferBase: DynamicTransforms on TRANSFORMS (0) and Projection on PROJECTION (1).
        MethodHandle blockIndex = gl("GL31", "glGetUniformBlockIndex", int.class, int.class, CharSequence.class);
        MethodHandle blockBinding = gl("GL31", "glUniformBlockBinding", void.class, int.class, int.class, int.class);
        // An inactive block reports GL_INVALID_INDEX (-1) and needs no binding.
        int index = (int) MemberBindings.call(blockIndex, linked, "DynamicTransforms");
        if (index != -1) MemberBindings.call(blockBinding, linked, index, TRANSFORMS);
        index = (int) MemberBindings.call(blockIndex, linked, "Projection");
        if (index != -1) MemberBindings.call(blockBinding, linked, index, PROJECTION);
        return linked;
    }

    /**
     * The vertex array with its attribute layout over the vertex buffer, and the two uniform
     * buffers: DynamicTransforms (std140: ModelViewMat, ColorModulator, ModelOffset, TextureMat)
     * and Projection (ProjMat), all identities and white.
     */
    private void createBuffers() throws ReflectiveOperationException {
        // The previous vertex array, array buffer and uniform buffer bindings are read first and
        // put back in the finally block, even when a call in between throws, so setup never leaves
        // the host's bindings changed.
        MethodHandle genBuffer = gl("GL15", "glGenBuffers", int.class);
        int previousArray = (int) MemberBindings.call(getInteger, VERTEX_ARRAY_BINDING);
        int previousBuffer = (int) MemberBindings.call(getInteger, ARRAY_BUFFER_BINDING);
        int previousUniform = (int) MemberBindings.call(getInteger, UNIFORM_BUFFER_BINDING);
        try {
            vertexArray = (int) MemberBindings.call(gl("GL30", "glGenVertexArrays", int.class));
            vertexBuffer = (int) MemberBindings.call(genBuffer);
            MemberBindings.call(bindVertexArray, vertexArray);
            MemberBindings.call(bindBuffer, ARRAY_BUFFER, vertexBuffer);
            MethodHandle enableAttribute = gl("GL20", "glEnableVertexAttribArray", void.class, int.class);
            MethodHandle floats = gl("GL20", "glVertexAttribPointer", void.class, int.class, int.class, int.class,
                    boolean.class, int.class, long.class);
            MethodHandle ints = gl("GL30", "glVertexAttribIPointer", void.class, int.class, int.class, int.class,
                    int.class, long.class);
            // Byte offsets: Position at 0, Color at 12 as normalised unsigned bytes, UV0 at 16,
            // UV1 and UV2 as integer pairs at 24 and 32, Normal at 40 and LineWidth at 52, ending
            // at 56, the STRIDE.
            MemberBindings.call(floats, 0, 3, FLOAT, false, STRIDE, 0L);
            MemberBindings.call(floats, 1, 4, UNSIGNED_BYTE, true, STRIDE, 12L);
            MemberBindings.call(floats, 2, 2, FLOAT, false, STRIDE, 16L);
            MemberBindings.call(ints, 3, 2, INT, STRIDE, 24L);
            MemberBindings.call(ints, 4, 2, INT, STRIDE, 32L);
            MemberBindings.call(floats, 5, 3, FLOAT, false, STRIDE, 40L);
            MemberBindings.call(floats, 6, 1, FLOAT, false, STRIDE, 52L);
            for (int i = 0; i < ATTRIBUTES.length; i++) MemberBindings.call(enableAttribute, i);

            // 160 bytes in std140: ModelViewMat at 0, ColorModulator at 64 (set to 1, 1, 1, 1),
            // ModelOffset at 80 (left zero) and TextureMat at 96. allocateDirect zeroes the buffer
            // and the absolute puts leave its position at 0, so all 160 bytes are uploaded.
            ByteBuffer block = ByteBuffer.allocateDirect(160).order(ByteOrder.nativeOrder());
            identity(block, 0);
            for (int i = 0; i < 4; i++) block.putFloat(64 + 4 * i, 1f);
            identity(block, 96);
            transforms = (int) MemberBindings.call(genBuffer);
            MemberBindings.call(bindBuffer, UNIFORM_BUFFER, transforms);
            MemberBindings.call(bufferData, UNIFORM_BUFFER, block, STATIC_DRAW);
            ByteBuffer matrix = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder());
            identity(matrix, 0);
            projection = (int) MemberBindings.call(genBuffer);
            MemberBindings.call(bindBuffer, UNIFORM_BUFFER, projection);
            MemberBindings.call(bufferData, UNIFORM_BUFFER, matrix, STATIC_DRAW);
        } finally {
            MemberBindings.call(bindVertexArray, previousArray);
            MemberBindings.call(bindBuffer, ARRAY_BUFFER, previousBuffer);
            MemberBindings.call(bindBuffer, UNIFORM_BUFFER, previousUniform);
        }
    }

    /**
     * Puts 1 on the diagonal of a column-major 4×4 float matrix, at offset, offset+20, +40 and
     * +60; the other entries keep the zeros of a fresh buffer.
     */
    private static void identity(ByteBuffer buffer, int offset) {
        for (int i = 0; i < 4; i++) buffer.putFloat(offset + 20 * i, 1f);
    }

    /**
     * Reads one component through the public no-argument method of that name, as JOML matrices
     * have; an object without it gives IllegalStateException.
     */
    private float matrix(Object matrix, String getter) {
        try {
            return (float) matrix.getClass().getMethod(getter).invoke(matrix);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Unsupported caller matrix " + matrix.getClass(), failure);
        }
    }

    private boolean draw(UiSubmission.Pose pose, double scale, Object callerMatrix, float left, float top,
                         float width, float height, float spread, float radius, float detail, int argb, int mode) {
        // Falls back to false only when the path cannot be opened; everything after this needs the
        // GL context current on this thread.
        if (!open()) return false;
        // The caller's matrix maps GUI units: x' = m00·x + m10·y + m30, y' = m01·x + m11·y + m31.
        float c00 = 1, c01 = 0, c10 = 0, c11 = 1, c30 = 0, c31 = 0;
        if (callerMatrix != null) {
            c00 = matrix(callerMatrix, "m00");
            c01 = matrix(callerMatrix, "m01");
            c10 = matrix(callerMatrix, "m10");
            c11 = matrix(callerMatrix, "m11");
            c30 = matrix(callerMatrix, "m30");
            c31 = matrix(callerMatrix, "m31");
        }
        // Read on every draw so the pixel-to-clip conversion follows the viewport in force now.
        MemberBindings.call(getIntegerv, VIEWPORT, viewport);
        // Corners top-left, bottom-left, bottom-right, top-right, each pushed out by spread; the
        // fan over them covers the quad. UV0 carries the corner's offset from the shape origin.
        float[] outsetX = {-spread, -spread, width + spread, width + spread};
        float[] outsetY = {-spread, height + spread, height + spread, -spread};
        // The raw bits of radius and height are split into low and high 16-bit halves and sent in
        // the integer attributes UV1 and UV2; bits 0x12345678 go as 0x5678 then 0x1234.
        int radiusBits = Float.floatToRawIntBits(radius), heightBits = Float.floatToRawIntBits(height);
        vertices.clear();
        for (int i = 0; i < 4; i++) {
            // The pose maps local units to pixels; dividing by scale gives GUI units for the
            // caller's matrix, and multiplying back gives pixels. With identity pose and matrix
            // and scale 2, local x 10 becomes GUI 5 and pixel 10 again.
            double localX = left + outsetX[i], localY = top + outsetY[i];
            double guiX = (pose.xx() * localX + pose.xy() * localY + pose.dx()) / scale;
            double guiY = (pose.yx() * localX + pose.yy() * localY + pose.dy()) / scale;
            double pixelX = (c00 * guiX + c10 * guiY + c30) * scale;
            double pixelY = (c01 * guiX + c11 * guiY + c31) * scale;
            // Clip space runs from -1 to 1 with y up: in an 800×600 viewport, pixel (200, 0)
            // becomes (-0.5, 1). The third Position float carries the shape's width, not a depth,
            // and the depth test is off during the draw.
            vertices.putFloat((float) (2 * pixelX / viewport[2] - 1))
                    .putFloat((float) (1 - 2 * pixelY / viewport[3]))
                    .putFloat(width);
            // ARGB is written as red, green, blue, alpha bytes, the order the normalised Color
            // attribute reads.
            vertices.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            vertices.putFloat(outsetX[i]).putFloat(outsetY[i]);
            vertices.putInt(radiusBits & 0xFFFF).putInt(radiusBits >>> 16);
            vertices.putInt(heightBits & 0xFFFF).putInt(heightBits >>> 16);
            // Normal carries the three mode bits as 0 or 1: mode 3 gives (1, 1, 0) and mode 4
            // gives (0, 0, 1).
            vertices.putFloat(mode & 1).putFloat(mode >> 1 & 1).putFloat(mode >> 2);
            vertices.putFloat(detail);
        }
        // The flip limits the upload to the 224 bytes just written, starting at position 0.
        vertices.flip();

        // Every piece of state changed below is recorded first: program, bindings, the two indexed
        // uniform bindings, the enable flags and both blend functions and equations.
        int previousProgram = (int) MemberBindings.call(getInteger, CURRENT_PROGRAM);
        int previousArray = (int) MemberBindings.call(getInteger, VERTEX_ARRAY_BINDING);
        int previousBuffer = (int) MemberBindings.call(getInteger, ARRAY_BUFFER_BINDING);
        int previousUniform = (int) MemberBindings.call(getInteger, UNIFORM_BUFFER_BINDING);
        int previousTransforms = (int) MemberBindings.call(getIntegerIndexed, UNIFORM_BUFFER_BINDING, TRANSFORMS);
        int previousProjection = (int) MemberBindings.call(getIntegerIndexed, UNIFORM_BUFFER_BINDING, PROJECTION);
        boolean blend = (boolean) MemberBindings.call(isEnabled, BLEND);
        boolean depth = (boolean) MemberBindings.call(isEnabled, DEPTH_TEST);
        boolean cull = (boolean) MemberBindings.call(isEnabled, CULL_FACE);
        int srcRgb = (int) MemberBindings.call(getInteger, BLEND_SRC_RGB);
        int dstRgb = (int) MemberBindings.call(getInteger, BLEND_DST_RGB);
        int srcAlpha = (int) MemberBindings.call(getInteger, BLEND_SRC_ALPHA);
        int dstAlpha = (int) MemberBindings.call(getInteger, BLEND_DST_ALPHA);
        int equationRgb = (int) MemberBindings.call(getInteger, BLEND_EQUATION_RGB);
        int equationAlpha = (int) MemberBindings.call(getInteger, BLEND_EQUATION_ALPHA);
        try {
            MemberBindings.call(useProgram, program);
            MemberBindings.call(bindVertexArray, vertexArray);
            MemberBindings.call(bindBuffer, ARRAY_BUFFER, vertexBuffer);
            // The vertex data is uploaded anew on every draw, replacing the buffer's previous
            // contents.
            MemberBindings.call(bufferData, ARRAY_BUFFER, vertices, STREAM_DRAW);
            MemberBindings.call(bindBufferBase, UNIFORM_BUFFER, TRANSFORMS, transforms);
            MemberBindings.call(bindBufferBase, UNIFORM_BUFFER, PROJECTION, projection);
            MemberBindings.call(enable, BLEND);
            // Colour blends by source alpha; alpha adds source alpha to destination alpha scaled
            // by one minus source alpha.
            MemberBindings.call(blendFunc, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ONE_MINUS_SRC_ALPHA);
            MemberBindings.call(blendEquation, FUNC_ADD, FUNC_ADD);
            MemberBindings.call(disable, DEPTH_TEST);
            MemberBindings.call(disable, CULL_FACE);
            // Four corners as a triangle fan make the two triangles of the quad.
            MemberBindings.call(drawArrays, TRIANGLE_FAN, 0, 4);
        } finally {
            // The finally block restores everything even if a GL call above throws, roughly in
            // reverse order, with the program last.
            MemberBindings.call(cull ? enable : disable, CULL_FACE);
            MemberBindings.call(depth ? enable : disable, DEPTH_TEST);
            MemberBindings.call(blendEquation, equationRgb, equationAlpha);
            MemberBindings.call(blendFunc, srcRgb, dstRgb, srcAlpha, dstAlpha);
            MemberBindings.call(blend ? enable : disable, BLEND);
            // Indexed bindings also set the generic one, so the generic binding is restored last.
            MemberBindings.call(bindBufferBase, UNIFORM_BUFFER, PROJECTION, previousProjection);
            MemberBindings.call(bindBufferBase, UNIFORM_BUFFER, TRANSFORMS, previousTransforms);
            MemberBindings.call(bindBuffer, UNIFORM_BUFFER, previousUniform);
            MemberBindings.call(bindBuffer, ARRAY_BUFFER, previousBuffer);
            MemberBindings.call(bindVertexArray, previousArray);
            MemberBindings.call(useProgram, previousProgram);
        }
        return true;
    }

    /** Deletes whatever GL objects were created; the shape path is closed afterwards. */
    public void close() {
        // Only nonzero names are deleted, and all names are zeroed afterwards, so a second close
        // or a close after a partial setup deletes nothing twice.
        if (program != 0) MemberBindings.call(deleteProgram, program);
        if (vertexArray != 0) MemberBindings.call(deleteVertexArray, vertexArray);
        for (int buffer : new int[] {vertexBuffer, transforms, projection}) {
            if (buffer != 0) MemberBindings.call(deleteBuffer, buffer);
        }
        program = vertexArray = vertexBuffer = transforms = projection = 0;
        opened = false;
        // Once closed the path stays closed: open returns false without trying again, so fill and
        // shadow answer false.
        unavailable = true;
    }
}
