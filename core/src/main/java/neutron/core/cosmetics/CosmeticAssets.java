/*
 * The cosmetic images that ship with the client, read from this class's class path under
 * /cosmetics/. open hands out a stream for one asset path, or null when there is no such asset;
 * capePixels decodes the cape named by a "cape/<name>" key once and keeps it, a miss included, so
 * per-frame previews do not decode again. Pending is the IOException kind by which a store reports
 * an asset that is not available yet rather than missing, so callers retry instead of caching a
 * miss.
 */
package neutron.core.cosmetics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Bundled cosmetic assets. */
public final class CosmeticAssets {
    /** A cape key: "cape/" and one name of letters, digits, underscore and hyphen. */
    private static final Pattern CAPE_KEY = Pattern.compile("cape/[A-Za-z0-9_-]+");
    private static final Map<String, Optional<BufferedImage>> capes = new ConcurrentHashMap<>();

    private CosmeticAssets() {}

    /** Thrown for an asset that exists but cannot be read yet; a later call may succeed. */
    public static final class Pending extends IOException {
        public Pending(String path) {
            super("Cosmetic asset not ready: " + path);
        }
    }

    /** Opens the asset at the absolute class-path path, e.g. "/cosmetics/wings/angel.png"; null if absent. */
    public static InputStream open(String path) throws IOException {
        return CosmeticAssets.class.getResourceAsStream(path);
    }

    /** The decoded cape for a "cape/<name>" key, or null for an unknown key or unreadable image. */
    public static BufferedImage capePixels(String key) {
        if (key == null || !CAPE_KEY.matcher(key).matches()) return null;
        return capes.computeIfAbsent(key, CosmeticAssets::readCape).orElse(null);
    }

    private static Optional<BufferedImage> readCape(String key) {
        try (InputStream in = open("/cosmetics/" + key + ".png")) {
            return Optional.ofNullable(in == null ? null : ImageIO.read(in));
        } catch (IOException unreadable) {
            return Optional.empty();
        }
    }
}
