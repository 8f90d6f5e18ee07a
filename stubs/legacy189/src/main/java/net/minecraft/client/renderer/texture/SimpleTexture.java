/*
 * Stand-in of the 1.8.9 game's texture read from a resource: loadTexture reads the image from the
 * resource manager and uploads it (its size; the stand-in's GL11 keeps no pixels). A resource the
 * game lacks gives a blank 256 by 256 texture here.
 */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: a texture from a resource. */
public class SimpleTexture implements ITextureObject {
    protected final ResourceLocation textureLocation;
    private final int glTextureId = GL11.glGenTextures();

    public SimpleTexture(ResourceLocation textureResourceLocation) {
        textureLocation = textureResourceLocation;
    }

    public void loadTexture(IResourceManager resourceManager) {
        int width = 256;
        int height = 256;
        try (InputStream in = resourceManager.getResource(textureLocation).getInputStream()) {
            BufferedImage image = ImageIO.read(in);
            width = image.getWidth();
            height = image.getHeight();
        } catch (IOException missing) {
            // a blank texture
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                (ByteBuffer) null);
    }

    @Override
    public int getGlTextureId() {
        return glTextureId;
    }
}
