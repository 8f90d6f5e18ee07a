/*
 * Stand-in of the 1.8.9 game's screenshots: the screenshots folder in the game directory (the
 * first new File(File, String)), the framebuffer's pixels read into an image and written as a PNG
 * (ImageIO.write), and the chat message that says where.
 */
package net.minecraft.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;
import net.minecraft.client.shader.Framebuffer;
import org.lwjgl.opengl.GL11;

/** Stand-in: saves screenshots. */
public class ScreenShotHelper {
    public static IChatComponent saveScreenshot(File gameDirectory, String screenshotName, int width, int height,
                                                Framebuffer buffer) {
        File folder = new File(gameDirectory, "screenshots");
        folder.mkdirs();
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, height - 1 - i / width, 0xFF000000 | (pixels.get(i * 4) & 255) << 16
                    | (pixels.get(i * 4 + 1) & 255) << 8 | pixels.get(i * 4 + 2) & 255);
        }
        File file = new File(folder, screenshotName != null ? screenshotName
                : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png");
        try {
            ImageIO.write(image, "png", file);
            Main.show("screenshot", "saved in " + folder);
            return new ChatComponentText("Saved screenshot as " + file.getName());
        } catch (IOException failure) {
            return new ChatComponentText("Couldn't save screenshot: " + failure);
        }
    }
}
