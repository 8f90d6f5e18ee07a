/*
 * Stand-in of the game's texture manager: textures registered under identifiers; getTexture gives
 * the one registered (null for none, as the stand-in loads none of its own). 26.4 registers texture
 * providers instead (registerProvider, provider), and its getTexture gives the provider's handle
 * (getTexture__264, renamed getTexture after compiling).
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in: the texture registry. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
        providers.remove(id);
    }

    private final Map<Identifier, TextureHandle> providers = new HashMap<>();

    public void registerProvider(Identifier id, TextureProvider provider) {
        providers.put(id, new TextureHandle(provider));
    }

    /** 26.4: the provider registered under id, or null. */
    public TextureProvider provider(Identifier id) {
        TextureHandle handle = providers.get(id);
        return handle == null ? null : handle.provider();
    }

    public TextureHandle getTexture__264(Identifier id) {
        return providers.get(id);
    }

    // Cosmetics: a registered texture.
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
