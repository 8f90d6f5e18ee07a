/*
 * Stand-in of the game's screenshots as Forge patches them on 26.2 (the class the 26.2 stand-in
 * holds, with Forge's event): grab takes the render target's picture, picks the file under the
 * game directory's "screenshots" folder (lambda$grab$2), posts Forge's ScreenshotEvent with it and
 * writes the picture to the event's file (lambda$grab$3, with the event), then tells the consumer
 * the event's message, or the game's success message when the event has none, or that it failed.
 * The lambdas keep the names and shapes the screenshot hooks match. Put before the 26.2 stand-in on
 * the class path, it is the class the game loads.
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
import net.minecraftforge.client.event.ScreenshotEvent;

/** Stand-in: screenshots, with Forge's event. */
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
            ScreenshotEvent event = new ScreenshotEvent(file);
            ScreenshotEvent.BUS.post(event);
            grab(image, event.getScreenshotFile(), event, messageConsumer);
        });
    }

    private static void grab(NativeImage image, File file, ScreenshotEvent event, Consumer<Component> messageConsumer) {
        Runnable write = () -> {
            try {
                image.writeToFile(file);
                if (event.getResultMessage() != null) {
                    messageConsumer.accept(event.getResultMessage());
                } else {
                    messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
                }
            } catch (IOException failure) {
                messageConsumer.accept(Component.translatable("screenshot.failure", failure.getMessage()));
            } finally {
                image.close();
            }
        };
        write.run();
    }
}
