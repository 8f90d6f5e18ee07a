/*
 * Stand-in of the 1.8.9 game's texture manager: a GL texture for each resource location, made on
 * first use (no image files here: each is 256 by 256 with no pixels), dynamic textures from
 * images, and deleting.
 */
package net.minecraft.client.renderer.texture;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: the game's textures. */
public class TextureManager {
    private final Map<ResourceLocation, Integer> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();

    public void bindTexture(ResourceLocation resource) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures.computeIfAbsent(resource, key -> {
            int id = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 256, 256, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                    (ByteBuffer) null);
            return id;
        }));
    }

    public boolean loadTexture(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture.getGlTextureId());
        return true;
    }

    public ResourceLocation getDynamicTextureLocation(String name, DynamicTexture texture) {
        int count = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + count);
        loadTexture(location, texture);
        return location;
    }

    public void deleteTexture(ResourceLocation location) {
        Integer id = textures.remove(location);
        if (id != null) {
            GL11.glDeleteTextures(id);
        }
    }
}
