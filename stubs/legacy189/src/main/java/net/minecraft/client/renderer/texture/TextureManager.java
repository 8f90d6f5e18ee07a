/*
 * Stand-in of the 1.8.9 game's texture manager: the texture of each resource location, loaded from
 * the resource manager on first use (a SimpleTexture), dynamic textures from images, and deleting.
 */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: the game's textures. */
public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();
    private final IResourceManager resourceManager;

    public TextureManager(IResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void bindTexture(ResourceLocation resource) {
        ITextureObject texture = textures.get(resource);
        if (texture == null) {
            SimpleTexture loaded = new SimpleTexture(resource);
            loadTexture(resource, loaded);
            texture = loaded;
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getGlTextureId());
    }

    public boolean loadTexture(ResourceLocation location, ITextureObject texture) {
        // Only SimpleTexture loads here; the game calls loadTexture on every texture object.
        if (texture instanceof SimpleTexture simple) {
            simple.loadTexture(resourceManager);
        }
        textures.put(location, texture);
        // Always true here; the game returns false when loading fails, storing its missing texture
        // instead.
        return true;
    }

    public ITextureObject getTexture(ResourceLocation location) {
        return textures.get(location);
    }

    public ResourceLocation getDynamicTextureLocation(String name, DynamicTexture texture) {
        int count = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + count);
        loadTexture(location, texture);
        return location;
    }

    public void deleteTexture(ResourceLocation location) {
        ITextureObject texture = textures.remove(location);
        if (texture != null) {
            GL11.glDeleteTextures(texture.getGlTextureId());
        }
    }
}
