/*
 * Stand-in of the 1.8.9 game's texture made from an image.
 */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

/** Stand-in: a texture from an image. */
public class DynamicTexture implements ITextureObject {
    private final int glTextureId;

    public DynamicTexture(BufferedImage image) {
        glTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.getWidth(), image.getHeight(), 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
    }

    @Override
    public int getGlTextureId() {
        return glTextureId;
    }
}
