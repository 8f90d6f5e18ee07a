/*
 * Stand-in of the 1.8.9 game's options with their values (the ones the core and the hook sites
 * read: GUI scale, FOV, mouse sensitivity, perspective, gamma, the debug screen, cinematic camera)
 * and saveOptions, which writes them to options.txt in the game directory and shows what it wrote.
 */
package net.minecraft.client.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.SoundCategory;
import net.minecraft.client.main.Main;

/** Stand-in: the game's options. */
public class GameSettings {
    public int guiScale;
    public float fovSetting = 70.0F;
    public float mouseSensitivity = 0.5F;
    public int thirdPersonView;
    public float gammaSetting = 0.3F;
    public boolean showDebugInfo;
    public boolean smoothCamera;
    private final File optionsFile;

    public GameSettings(Minecraft mcIn, File dataDir) {
        optionsFile = new File(dataDir, "options.txt");
    }

    public float getSoundLevel(SoundCategory category) {
        return category == SoundCategory.MASTER ? 1.0F : 0.8F;
    }

    public void saveOptions() {
        List<String> lines = List.of("guiScale:" + guiScale, "fov:" + fovSetting, "mouseSensitivity:" + mouseSensitivity,
                "gamma:" + gammaSetting, "smoothCamera:" + smoothCamera);
        try {
            Files.createDirectories(optionsFile.toPath().getParent());
            Files.write(optionsFile.toPath(), lines);
        } catch (IOException failure) {
            Main.show("options", "not saved: " + failure);
            return;
        }
        Main.report(String.format(Locale.ROOT, "options saved: gamma %.2f, smooth camera %s", gammaSetting,
                smoothCamera));
    }
}
