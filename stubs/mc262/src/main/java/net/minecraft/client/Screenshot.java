/*
 * Stand-in of the game's screenshots. takeScreenshot reads the colour texels of a render target as
 * an image, handed to the callback. grab takes the target's picture that way and saves it under
 * the game directory's "screenshots" folder, as the name given or a free dated name, then tells the
 * consumer it succeeded (naming the file) or failed. The picture is handed on in the lambda that
 * picks the folder and written in the one that reports, the names and shapes the screenshot hooks
 * match: lambda$grab$0 and lambda$grab$1 on 26.1, lambda$grab$2 and lambda$grab$3 after it, so
 * grab takes the 26.1 steps first and the later release's through overloads of its own, and the
 * two lambdas of getFile come last. The stand-in's compiler numbers a lambda inside another before
 * it, so each writing step is a lambda of a grab form of its own rather than one nested in the
 * step before.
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

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        if (!Minecraft.RELEASE.equals("26.1")) {
            grab(gameDirectory, name, messageConsumer, target);
            return;
        }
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

    /** After 26.1: the same steps in the lambdas that follow 26.1's. */
    private static void grab(File gameDirectory, String name, Consumer<Component> messageConsumer,
            RenderTarget target) {
        takeScreenshot(target, image -> {
            File directory = new File(gameDirectory, "screenshots");
            directory.mkdirs();
            File file = name == null ? getFile(directory) : new File(directory, name);
            grab(messageConsumer, image, file);
        });
    }

    private static void grab(Consumer<Component> messageConsumer, NativeImage image, File file) {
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

    /** A file in the directory named by the date and time, with a number when that name is taken. */
    static File getFile(File directory) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        return IntStream.iterate(1, i -> i + 1)
                .mapToObj(i -> new File(directory, stamp + (i == 1 ? "" : "_" + i) + ".png"))
                .dropWhile(File::exists).findFirst().orElseThrow();
    }
}
