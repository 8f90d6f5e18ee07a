/*
 * Stand-in of the 1.20.1 game's texture manager: textures registered under resource locations;
 * register with a name gives the texture a fresh "dynamic/" location.
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in: the texture registry. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    public ResourceLocation register(String name, DynamicTexture texture) {
        int count = counts.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", "dynamic/" + name + "_" + count);
        textures.put(id, texture);
        return id;
    }

    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }

    public void release(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
