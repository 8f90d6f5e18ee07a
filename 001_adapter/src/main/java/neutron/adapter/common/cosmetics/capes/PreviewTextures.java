/*
 * Resolves cosmetic preview keys to images: cape keys and "custom" are delegated without caching,
 * while other keys are loaded as PNGs and kept in a least-recently-used map bounded by entry count
 * and total pixel area.
 */
package neutron.adapter.common.cosmetics.capes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import neutron.core.cosmetics.CosmeticAssets;

/** Bounded cache of cosmetic preview textures. */
public final class PreviewTextures implements Function<String, BufferedImage> {
    /**
     * Slash-separated segments of letters, digits, underscore and hyphen, so no dots or empty
     * segments; "wings/angel" opens "/cosmetics/wings/angel.png".
     */
    private static final Pattern ASSET_KEY = Pattern.compile("[A-Za-z0-9_-]+(?:/[A-Za-z0-9_-]+)*");
    /**
     * 4,194,304 pixels, used both as the per-image limit in readPng and as the total budget of the
     * cache.
     */
    private static final int MAX_PIXELS = 1024 * 1024 * 4;
    /**
     * Access order makes iteration run from least to most recently read; null values record known
     * misses.
     */
    private final LinkedHashMap<String, BufferedImage> images = new LinkedHashMap<>(32, 0.75f, true);
    private final Images assets; private final Supplier<BufferedImage> localCape; private long pixels;

    public PreviewTextures(Supplier<BufferedImage> localCape) {
        this(CosmeticAssets::open, localCape);
    }

    interface Images { InputStream open(String path) throws IOException; }

    PreviewTextures(Images assets, Supplier<BufferedImage> localCape) {
        this.assets = Objects.requireNonNull(assets); this.localCape = Objects.requireNonNull(localCape);
    }

    @Override public BufferedImage apply(String key) {
        if (key != null && key.startsWith("cape/")) return CosmeticAssets.capePixels(key);
        if ("custom".equals(key)) return localCape.get();
        if (key == null || !ASSET_KEY.matcher(key).matches()) return null;
        // containsKey is needed because a cached null still counts as a hit, and get moves the
        // entry to the recent end.
        if (images.containsKey(key)) return images.get(key);
        BufferedImage loaded;
        try (InputStream in = assets.open("/cosmetics/" + key + ".png")) {
            loaded = in == null ? null : readPng(in);
        } catch (IOException unavailable) {
            // Do not cache a pending load as a permanent miss.
            if (unavailable instanceof CosmeticAssets.Pending) return null;
            loaded = null;
        }
        long area = area(loaded); Iterator<BufferedImage> oldest = images.values().iterator();
        // Evicts until fewer than 256 entries remain and the new area fits; e.g. with 4,000,000
        // pixels held, a 1024x512 image (524,288) evicts until at most 3,670,016 remain.
        while (images.size() >= 256 || pixels + area > MAX_PIXELS) { pixels -= area(oldest.next()); oldest.remove(); }
        images.put(key, loaded); pixels += area; return loaded;
    }

    private static BufferedImage readPng(InputStream stream) throws IOException {
        try (MemoryCacheImageInputStream input = new MemoryCacheImageInputStream(stream)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
            try {
                reader.setInput(input, true, true);
                // Dimensions come from the header, so oversized images are rejected before any
                // pixels are decoded.
                int width = reader.getWidth(0), height = reader.getHeight(0);
                if (width <= 0 || height <= 0 || width > 4_096 || height > 4_096
                        || (long) width * height > MAX_PIXELS) return null;
                return reader.read(0);
            } finally { reader.dispose(); }
        }
    }

    private static long area(BufferedImage image) { return image == null ? 0 : (long) image.getWidth() * image.getHeight(); }
    /**
     * Resetting the pixel total keeps the area budget in step with the emptied map.
     */
    public void clear() { images.clear(); pixels = 0; }
}
