/*
 * Stand-in of the game's shader manager: the source of each shader by id and stage, as the
 * resource reload loads them (put). getShader, with the 26.3 stage type and the 26.4 renderpearl
 * one, gives a source with one return, the shape the foil colour hook patches.
 */
package net.minecraft.client.renderer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.shaders.ShaderType;
import net.minecraft.resources.Identifier;

/** Stand-in: the loaded shader sources. */
public class ShaderManager {
    private final Map<List<Object>, String> sources = new ConcurrentHashMap<>();

    /** Keeps the source of the shader id of stage type. */
    public void put(Identifier id, Object type, String source) {
        sources.put(List.of(id, type), source);
    }

    public String getShader(Identifier id, ShaderType type) {
        return sources.get(List.of(id, type));
    }

    public String getShader(Identifier id, com.mojang.renderpearl.api.shaders.ShaderType type) {
        return sources.get(List.of(id, type));
    }
}
