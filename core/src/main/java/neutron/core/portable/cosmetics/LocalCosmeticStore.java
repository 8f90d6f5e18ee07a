/*
 * Capes the player keeps on disk: PNG files in the "capes" folder beside the settings. The store
 * lists them, loads an image on first use, and keeps the game texture made from each image so it
 * is uploaded once; clearAll releases those textures and forgets the images (on the client thread,
 * where the textures live).
 */
package neutron.core.portable.cosmetics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import neutron.core.module.config.DocumentFiles;

/** Local cape images and the textures made from them. */
public final class LocalCosmeticStore {
    private volatile Path capes;
    private final Map<String, BufferedImage> images = new HashMap<>();
    private final Map<String, Object> textures = new HashMap<>();
    private final Map<String, Consumer<Object>> releases = new HashMap<>();

    /** Uses (and creates) configDir/capes as the cape folder. */
    public void configureCapes(Path configDir) throws IOException {
        Path folder = configDir.resolve("capes");
        DocumentFiles.ensureDirectory(folder);
        capes = folder;
    }

    /** The cape names (file names without ".png"), sorted. */
    public List<String> capes() {
        Path folder = capes;
        List<String> names = new ArrayList<>();
        if (folder == null) {
            return names;
        }
        try (Stream<Path> files = Files.list(folder)) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".png"))
                    .map(name -> name.substring(0, name.length() - 4)).sorted().forEach(names::add);
        } catch (IOException unreadable) {
            return names;
        }
        return names;
    }

    /** The image of a cape, read on first use; null when it is missing or unreadable. */
    public synchronized BufferedImage image(String name) {
        Path folder = capes;
        if (folder == null || name.isEmpty()) {
            return null;
        }
        return images.computeIfAbsent(name, key -> {
            try {
                return ImageIO.read(folder.resolve(key + ".png").toFile());
            } catch (IOException unreadable) {
                return null;
            }
        });
    }

    /**
     * The game texture of a cape, made by upload on first use; release frees it in clearAll. Null
     * when the cape has no image.
     */
    public synchronized Object texture(String name, Function<BufferedImage, Object> upload, Consumer<Object> release) {
        Object texture = textures.get(name);
        if (texture == null) {
            BufferedImage image = image(name);
            if (image == null) {
                return null;
            }
            texture = upload.apply(image);
            textures.put(name, texture);
            releases.put(name, release);
        }
        return texture;
    }

    /** Frees every texture and forgets every image. */
    public synchronized void clearAll() {
        textures.forEach((name, texture) -> releases.get(name).accept(texture));
        textures.clear();
        releases.clear();
        images.clear();
    }
}
