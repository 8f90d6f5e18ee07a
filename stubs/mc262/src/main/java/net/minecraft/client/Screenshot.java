/*
 * Stand-in of the game's screenshots. takeScreenshot reads the colour texels of a render target as
 * an image, handed to the callback. grab takes the target's picture that way and saves it under
 * the game directory's "screenshots" folder, as the name given or a free dated name, then tells the
 * consumer it succeeded (naming the file) or failed. The picture is handed on in the lambda that
 * picks the folder (lambda$grab$2) and written in the one that reports (lambda$grab$3), the names
 * and shapes the screenshot hooks match; the two lambdas of getFile come first. The stand-in's
 * compiler numbers a lambda inside another before it, so the writing step is a lambda of grab's
 * second form rather than one nested in the first.
 */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.network.chat.Component;

/** Stand-in: screenshots. */
public final class Screenshot {
    private Screenshot() {
    }

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> callback) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        int[] texels = target.getColorTexture().pixels;
        for (int i = 0; i < texels.length; i++) image.setPixel(i % target.width, i / target.width, texels[i]);
        callback.accept(image);
    }

    /** A file in the directory named by the date and time, with a number when that name is taken. */
    static File getFile(File directory) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        return IntStream.iterate(1, i -> i + 1)
                .mapToObj(i -> new File(directory, stamp + (i == 1 ? "" : "_" + i) + ".png"))
                .dropWhile(File::exists).findFirst().orElseThrow();
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        takeScreenshot(target, image -> {
            File directory = new File(gameDirectory, "screenshots");
            directory.mkdirs();
            File file = name == null ? getFile(directory) : new File(directory, name);
            grab(image, file, messageConsumer);
        });
    }

    private static void grab(NativeImage image, File file, Consumer<Component> messageConsumer) {
        Runnable write = () -> {
            try {
                image.writeToFile(file);
                messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
            } catch (IOException failure) {
                messageConsumer.accept(Component.translatable("screenshot.failure", failure.getMessage()));
            } finally {
                image.close();
            }
        };
        write.run();
    }
}
