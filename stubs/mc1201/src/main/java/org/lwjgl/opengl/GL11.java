/*
 * Stand-in of LWJGL's OpenGL 1.1 entry points, in place of the library's: there is no window or
 * GL context here (the 1.20.1 stand-in draws nothing, and LWJGL's natives don't load on every
 * machine), so this GL records each call and keeps the state the calls set: enabled capabilities,
 * the scissor box, the texture unit and the texture bound on it, the blend function and the pixel
 * store parameters. glIsEnabled and glGetInteger(v) answer from that state. GL13 to GL30 extend
 * this class as LWJGL's do; calls() gives the recorded calls, newest last.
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
    private static final int MAX_CALLS = 4096, SCISSOR_BOX = 0x0C10;
    private static final Deque<String> CALLS = new ArrayDeque<>();
    /** Integer state by parameter; the active texture unit starts at GL_TEXTURE0. */
    static final Map<Integer, Integer> INTEGERS = new HashMap<>(Map.of(0x84E0, 0x84C0));
    static final Set<Integer> ENABLED = new HashSet<>();
    private static final int[] SCISSOR = new int[4];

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

    static synchronized void set(String call, int parameter, int value) {
        INTEGERS.put(parameter, value);
        record(call, value);
    }

    public static synchronized int glGetInteger(int parameter) {
        return INTEGERS.getOrDefault(parameter, 0);
    }

    public static synchronized void glGetIntegerv(int parameter, int[] values) {
        if (parameter == SCISSOR_BOX) System.arraycopy(SCISSOR, 0, values, 0, 4);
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

    public static synchronized void glScissor(int x, int y, int width, int height) {
        System.arraycopy(new int[] {x, y, width, height}, 0, SCISSOR, 0, 4);
        record("glScissor", x, y, width, height);
    }

    /** Binds a 2D texture on the active unit (GL_TEXTURE_BINDING_2D). */
    public static void glBindTexture(int target, int texture) {
        if (target == 0x0DE1) set("glBindTexture", 0x8069, texture);
    }

    public static void glPixelStorei(int parameter, int value) {
        set("glPixelStorei", parameter, value);
    }

    public static void glTexParameteri(int target, int parameter, int value) {
        record("glTexParameteri", target, parameter, value);
    }
}
