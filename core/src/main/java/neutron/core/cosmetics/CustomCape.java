/*
 * A cape the player supplies as an image file in <game directory>/neutron/capes/. load reads one
 * such file by its plain file name; frames tells how many animation frames the image holds, a cape
 * frame being twice as wide as it is high (64×32), stacked from top to bottom.
 */
package neutron.core.cosmetics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Loads player-supplied cape images. */
public final class CustomCape {
    private CustomCape() {}

    /**
     * Reads the cape file name from the capes folder of directory. The name must be a plain file
     * name; one with a path separator or "..", or a file that is not an image, is an IOException.
     */
    public static BufferedImage load(File directory, String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains(".."))
            throw new IOException("Not a cape file name: " + name);
        File file = new File(new File(new File(directory, "neutron"), "capes"), name);
        BufferedImage image = ImageIO.read(file);
        if (image == null) throw new IOException("Not an image: " + file);
        return image;
    }

    /**
     * The number of frames in the image: 0 for no image, otherwise its height over half its width,
     * at least 1. A 64×128 image holds 4 frames.
     */
    public static int frames(BufferedImage image) {
        if (image == null) return 0;
        int frameHeight = image.getWidth() / 2;
        return frameHeight <= 0 ? 1 : Math.max(1, image.getHeight() / frameHeight);
    }
}
