/*
 * The GLSL sources of the analytic GUI shapes, kept as resources beside this class under
 * shaders/. The vertex shaders pass the packed shape attributes on unchanged: pearl-fill.vert for
 * the renderpearl vertex layout (mode in UV2, size in UV3), blaze-fill.vert for the blaze3d one
 * (width in Position.z, height bits in UV2, mode bits in Normal). deferredShapes gives the one
 * fragment shader that unpacks either layout and evaluates the rounded edge, ring, hue or shadow
 * per pixel; the pearl layout is selected by a PEARL define placed after its #version line.
 */
package neutron.core.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Shader sources for the GUI shape pipelines. */
public final class UiShaders {
    private UiShaders() {}

    /** The text of the shader resource shaders/name; a missing resource is an error. */
    public static String source(String name) {
        try (InputStream in = UiShaders.class.getResourceAsStream("shaders/" + name)) {
            if (in == null) throw new IllegalArgumentException("No GUI shader " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException failure) {
            throw new UncheckedIOException("Could not read GUI shader " + name, failure);
        }
    }

    /** The shape fragment shader for the pearl or the blaze vertex layout. */
    public static String deferredShapes(boolean pearl) {
        String text = source("shapes.frag");
        if (!pearl) return text;
        int line = text.indexOf('\n') + 1;
        return text.substring(0, line) + "#define PEARL\n" + text.substring(line);
    }
}
