/*
 * Stand-in of LWJGL's OpenGL 2.0 entry points, recorded by GL11: shaders compile once they have a
 * source, programs link with two compiled shaders attached, and a uniform has a location when a
 * linked program's sources declare it.
 */
package org.lwjgl.opengl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Stand-in: OpenGL 2.0. */
public class GL20 extends GL14 {
    private static final int COMPILE_STATUS = 0x8B81, LINK_STATUS = 0x8B82;

    protected GL20() {
    }

    public static void glUseProgram(int program) {
        set("glUseProgram", 0x8B8D, program);
    }

    public static synchronized void glDeleteProgram(int program) {
        // Forgets the link at once, where OpenGL keeps a program that is in use until it is no
        // longer current.
        LINKED.remove(program);
        record("glDeleteProgram", program);
    }

    public static synchronized void glBlendEquationSeparate(int rgb, int alpha) {
        INTEGERS.put(0x8009, rgb);
        INTEGERS.put(0x883D, alpha);
        record("glBlendEquationSeparate", rgb, alpha);
    }

    public static int glCreateShader(int type) {
        return name("glCreateShader");
    }

    public static synchronized void glShaderSource(int shader, CharSequence source) {
        SOURCES.put(shader, source.toString());
        record("glShaderSource", shader);
    }

    public static synchronized void glCompileShader(int shader) {
        // Any source compiles here, even one with errors, where OpenGL's compiler rejects bad
        // source.
        if (SOURCES.containsKey(shader)) COMPILED.add(shader);
        record("glCompileShader", shader);
    }

    public static synchronized int glGetShaderi(int shader, int parameter) {
        return parameter == COMPILE_STATUS && COMPILED.contains(shader) ? 1 : 0;
    }

    public static String glGetShaderInfoLog(int shader) {
        return "";
    }

    public static void glDeleteShader(int shader) {
        record("glDeleteShader", shader);
    }

    public static int glCreateProgram() {
        return name("glCreateProgram");
    }

    public static synchronized void glAttachShader(int program, int shader) {
        ATTACHED.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
        record("glAttachShader", program, shader);
    }

    public static synchronized void glLinkProgram(int program) {
        List<Integer> shaders = ATTACHED.getOrDefault(program, List.of());
        if (shaders.size() >= 2 && COMPILED.containsAll(shaders)) LINKED.add(program);
        record("glLinkProgram", program);
    }

    public static synchronized int glGetProgrami(int program, int parameter) {
        return parameter == LINK_STATUS && LINKED.contains(program) ? 1 : 0;
    }

    public static String glGetProgramInfoLog(int program) {
        return "";
    }

    public static synchronized int glGetUniformLocation(int program, CharSequence name) {
        if (!LINKED.contains(program)) return -1;
        var locations = UNIFORMS.computeIfAbsent(program, p -> new LinkedHashMap<>());
        for (int shader : ATTACHED.get(program)) {
            for (String line : SOURCES.get(shader).split("\n")) {
                // A declared uniform gets a location even if the shader never reads it, where
                // OpenGL may drop unused uniforms and answer -1.
                if (line.trim().startsWith("uniform ") && line.trim().endsWith(" " + name + ";")) {
                    return locations.computeIfAbsent(name.toString(), n -> locations.size());
                }
            }
        }
        return -1;
    }

    public static void glUniform1i(int location, int value) {
        record("glUniform1i", location, value);
    }

    public static void glUniform1f(int location, float value) {
        record("glUniform1f", location, value);
    }

    public static void glUniform4f(int location, float x, float y, float z, float w) {
        record("glUniform4f", location, x, y, z, w);
    }
}
