/*
 * Stand-in of LWJGL's OpenGL 1.1 entry points, in place of the library's: there is no window or
 * GL context here (the stand-in draws nothing, and no natives would load on every machine), so
 * this GL records each call and keeps the state the calls change: object names it hands out, the
 * bound framebuffers, program, vertex array, texture unit, texture and sampler, the viewport, the
 * blend function and equation, enabled capabilities, shader sources, compiled shaders, linked
 * programs and their uniform locations (each uniform a linked program's sources declare gets the
 * next location). Queries answer from that state. GL13 to GL33 extend this class as LWJGL's do;
 * calls() gives the recorded calls, newest last.
 */
package org.lwjgl.opengl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Stand-in: OpenGL 1.1, and the recording state of every version. */
public class GL11 {
    static final int FRAMEBUFFER = 0x8D40, READ_FRAMEBUFFER = 0x8CA8, DRAW_FRAMEBUFFER = 0x8CA9,
            DRAW_BINDING = 0x8CA6, READ_BINDING = 0x8CAA, TEXTURE_2D = 0x0DE1;
    private static final int MAX_CALLS = 4096;
    private static final Deque<String> CALLS = new ArrayDeque<>();
    static final Map<Integer, Integer> INTEGERS = new HashMap<>(Map.of(0x84E0, 0x84C0, 0x80C9, 1, 0x80CB, 1,
            0x8009, 0x8006, 0x883D, 0x8006));
    static final Set<Integer> ENABLED = new HashSet<>();
    static final int[] VIEWPORT = new int[4];
    static final Map<Integer, String> SOURCES = new HashMap<>();
    static final Set<Integer> COMPILED = new HashSet<>(), LINKED = new HashSet<>();
    static final Map<Integer, List<Integer>> ATTACHED = new HashMap<>();
    static final Map<Integer, Map<String, Integer>> UNIFORMS = new HashMap<>();
    private static int names;

    protected GL11() {
    }

    /** The recorded calls, newest last, as "name(arguments)". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    static synchronized void record(String name, Object... arguments) {
        if (CALLS.size() == MAX_CALLS) CALLS.removeFirst();
        CALLS.addLast(name + Stream.of(arguments).map(String::valueOf).collect(Collectors.joining(", ", "(", ")")));
    }

    static synchronized int name(String call) {
        int name = ++names;
        record(call);
        return name;
    }

    static synchronized void set(String call, int parameter, int value) {
        INTEGERS.put(parameter, value);
        record(call, value);
    }

    public static synchronized int glGetInteger(int parameter) {
        return INTEGERS.getOrDefault(parameter, 0);
    }

    public static synchronized void glGetIntegerv(int parameter, int[] values) {
        if (parameter == 0x0BA2) System.arraycopy(VIEWPORT, 0, values, 0, 4);
        else values[0] = glGetInteger(parameter);
    }

    public static synchronized boolean glIsEnabled(int capability) {
        return ENABLED.contains(capability);
    }

    public static synchronized void glEnable(int capability) {
        ENABLED.add(capability);
        record("glEnable", capability);
    }

    public static synchronized void glDisable(int capability) {
        ENABLED.remove(capability);
        record("glDisable", capability);
    }

    public static synchronized void glViewport(int x, int y, int width, int height) {
        System.arraycopy(new int[] {x, y, width, height}, 0, VIEWPORT, 0, 4);
        record("glViewport", x, y, width, height);
    }

    public static int glGenTextures() {
        return name("glGenTextures");
    }

    public static void glDeleteTextures(int texture) {
        record("glDeleteTextures", texture);
    }

    public static synchronized void glBindTexture(int target, int texture) {
        if (target == TEXTURE_2D) INTEGERS.put(0x8069, texture);
        record("glBindTexture", target, texture);
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
            int format, int type, long pixels) {
        record("glTexImage2D", target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void glTexParameteri(int target, int parameter, int value) {
        record("glTexParameteri", target, parameter, value);
    }

    public static void glDrawArrays(int mode, int first, int count) {
        record("glDrawArrays", mode, first, count);
    }
}
