/*
 * Stand-in of the 1.8.9 game's downloaded texture (a player's skin): the image, once it came in,
 * is kept in bufferedImage. Nothing is downloaded here: the image is the one in the skin cache
 * file when that exists (the real game reads its cache first too); without it the texture is the
 * fallback's and bufferedImage stays empty.
 */
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Stand-in: a downloaded texture. */
public class ThreadDownloadImageData extends SimpleTexture {
    private final File cacheFile;
    private BufferedImage bufferedImage;

    public ThreadDownloadImageData(File cacheFileIn, ResourceLocation textureResourceLocation) {
        super(textureResourceLocation);
        cacheFile = cacheFileIn;
    }

    @Override
    public void loadTexture(IResourceManager resourceManager) {
        try {
            if (cacheFile.isFile()) {
                setBufferedImage(ImageIO.read(cacheFile));
                return;
            }
        } catch (IOException unreadable) {
            // the fallback instead
        }
        super.loadTexture(resourceManager);
    }

    public void setBufferedImage(BufferedImage image) {
        bufferedImage = image;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, getGlTextureId());
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, image.getWidth(), image.getHeight(), 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
    }
}
