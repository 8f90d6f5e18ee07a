/*
 * Keeps uploaded textures for wearable meshes and keyed assets within a shared pixel budget,
 * uploading each image once through TextureStore and recording whether it has partial alpha. Keyed
 * textures sit in an access-ordered map, so retireTo evicts the least recently used first;
 * per-mesh images sit in an identity map and leave only through reconcile or clear. Both upload
 * paths make the one-pixel white texture (key null) resident first. A refused upload sets a flag
 * that trim later acts on, clearing the callers' snapshots before retiring textures they may
 * reference.
 */
package neutron.adapter.common.cosmetics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import neutron.adapter.common.cosmetics.capes.PreviewTextures;
import neutron.core.cosmetics.CustomCape;
import neutron.core.render.TextureStore;
import neutron.spi.port.CosmeticGeometry;

/** Texture identities and custom-source state shared by wearable draw recorders. */
final class WearableTextures {
    private final TextureStore textures;
    private String filename;
    private BufferedImage custom;
    private final PreviewTextures assets = new PreviewTextures(() -> custom);
    /**
     * 16 × 1024 × 1024 = 16,777,216 pixels counted across both maps; for example, one 2048×2048
     * image uses 4,194,304 of them.
     */
    private static final long PIXEL_LIMIT = 16L * 1024L * 1024L;
    private record Resident(Object handle, long pixels, boolean translucent) {}
    /**
     * Access order moves each looked-up key to the end, so iteration runs from least to most
     * recently used.
     */
    private final Map<String, Resident> resident = new LinkedHashMap<>(32, 0.75F, true);
    /** Mesh textures keyed by image identity, one upload per image. */
    private final Map<BufferedImage, Resident> local = new IdentityHashMap<>();
    private long pixelsUsed;
    /**
     * Set when an upload is refused for the budget, and cleared by trim or clear.
     */
    private boolean trim;

    WearableTextures(TextureStore textures) { this.textures = textures; }

    /** Returns the current custom frame count, reloading only when the file name changed. */
    int customFrames(File directory, String next, Runnable clearSnapshots) {
        // Objects.equals treats two null names as equal; an unchanged name never reloads, even if
        // the file changed.
        if (!Objects.equals(filename, next)) {
            clearSnapshots.run();
            // Retire the texture uploaded for the previous custom image.
            Resident old = resident.get("custom");
            if (old != null) {
                textures.retire(old.handle());
                resident.remove("custom");
                pixelsUsed -= old.pixels();
            }
            filename = next;
            custom = null;
            if (directory != null && filename != null) {
                // A failed load leaves custom null.
                try { custom = CustomCape.load(directory, filename); } catch (IOException ignored) {}
            }
        }
        return CustomCape.frames(custom);
    }

    /** Uploads opaque white for {@code null} and otherwise the asset's decoded pixels. */
    Object identifier(String key) {
        // Makes the white texture resident before any keyed asset; the recursion ends because the
        // inner call passes a null key.
        if (key != null && !resident.containsKey(null) && identifier(null) == null) return null;
        Resident cached = resident.get(key);
        if (cached == null) {
            BufferedImage pixels;
            if (key == null) {
                pixels = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
                pixels.setRGB(0, 0, 0xFFFF_FFFF);
            } else {
                pixels = assets.apply(key);
                if (pixels == null) return null;
            }
            // Refuse uploads past the pixel budget and request a trim.
            long area = (long) pixels.getWidth() * pixels.getHeight();
            // For example, with 16,000,000 pixels already in use, a 1024×1024 image (1,048,576
            // pixels) would exceed the limit and is refused.
            if (pixelsUsed + area > PIXEL_LIMIT) {
                trim = true;
                return null;
            }
            // The white texture is never marked translucent.
            boolean translucent = key != null && hasPartialAlpha(pixels);
            cached = new Resident(Objects.requireNonNull(textures.upload(pixels)), area, translucent);
            resident.put(key, cached);
            pixelsUsed += area;
        }
        return textures.identifier(cached.handle());
    }

    /** Resolves mesh pixels by image identity so each image is uploaded once. */
    Object meshIdentifier(CosmeticGeometry mesh) {
        java.awt.image.BufferedImage image = mesh.localImage();
        // Meshes without their own image fall back to the keyed texture path.
        if (image == null) return identifier(mesh.texture());
        Resident entry = local.get(image);
        if (entry == null) {
            // The opaque white texture must be resident before any mesh texture.
            if (identifier(null) == null) return null;
            long area = (long) image.getWidth() * image.getHeight();
            if (pixelsUsed + area > PIXEL_LIMIT) { trim = true; return null; }
            entry = new Resident(Objects.requireNonNull(textures.upload(image)),
                    area, hasPartialAlpha(image));
            local.put(image, entry);
            pixelsUsed += area;
        }
        return textures.identifier(entry.handle());
    }

    boolean meshTranslucent(CosmeticGeometry mesh) {
        Resident entry = local.get(mesh.localImage());
        // Depends on meshIdentifier having uploaded the image first, as resolve does; before that
        // upload it reports false.
        return mesh.localImage() == null ? translucent(mesh.texture()) : entry != null && entry.translucent();
    }

    /** Retires mesh textures whose images are no longer listed, clearing snapshots first. */
    void reconcile(List<BufferedImage> images, Runnable clearSnapshots) {
        // Returns early when every uploaded image is still listed, so snapshots are cleared only
        // when something is actually retired; contains compares BufferedImage by identity because
        // it keeps Object equality.
        if (local.keySet().stream().noneMatch(image -> !images.contains(image))) return;
        clearSnapshots.run();
        Iterator<Map.Entry<BufferedImage, Resident>> entries = local.entrySet().iterator();
        while (entries.hasNext()) {
            var entry = entries.next();
            if (!images.contains(entry.getKey())) {
                textures.retire(entry.getValue().handle());
                pixelsUsed -= entry.getValue().pixels();
                entries.remove();
            }
        }
    }

    boolean translucent(String key) {
        Resident cached = resident.get(key);
        return cached != null && cached.translucent();
    }

    /** Whether any pixel is neither fully transparent nor fully opaque. */
    private static boolean hasPartialAlpha(java.awt.image.BufferedImage image) {
        if (!image.getColorModel().hasAlpha()) return false;
        int[] row = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(0, y, row.length, 1, row, 0, row.length);
            for (int argb : row) {
                // For example, 0x80FFFFFF gives alpha 128 and counts as partial, while 0 and 255
                // do not.
                int alpha = argb >>> 24;
                if (alpha != 0 && alpha != 255) return true;
            }
        }
        return false;
    }

    /** After a budget overflow, clears snapshots and retires least recently used keyed textures down to half the limit. */
    void trim(Runnable clearSnapshots) {
        if (!trim) return;
        clearSnapshots.run();
        // Only keyed textures are evicted down to 8 × 1024 × 1024 pixels; mesh images in the local
        // map stay, and the white texture can be evicted too.
        retireTo(8L * 1024L * 1024L);
        trim = false;
    }

    void clear() {
        custom = null;
        filename = null;
        assets.clear();
        for (Resident entry : local.values()) {
            textures.retire(entry.handle());
            pixelsUsed -= entry.pixels();
        }
        local.clear();
        // A budget of 0 retires every keyed texture, including the white one.
        retireTo(0L);
        trim = false;
    }

    private void retireTo(long budget) {
        Iterator<Resident> entries = resident.values().iterator();
        // Stops once usage is within the budget or no keyed textures are left.
        while (pixelsUsed > budget && entries.hasNext()) {
            Resident entry = entries.next();
            textures.retire(entry.handle());
            entries.remove();
            pixelsUsed -= entry.pixels();
        }
    }
}
