/*
 * The class loader the renderer reads image resources from, extended with images made at run
 * time. Everything its parent (the adapter's loader) holds is found as usual; add stores PNG bytes
 * under a fresh resource path that this loader then serves, through getResource as a URL and
 * through getResourceAsStream. metadata keeps one description per pack object, made by the given
 * reader the first time that pack is asked about, so a pack's icon is decoded once. clear drops
 * the descriptions and the stored images, which is done when the game reloads its resources; a
 * description made before then finds its icon path no longer contained.
 */
package neutron.adapter.common.pack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

/** The renderer's resources plus images added at run time, and the pack descriptions made from them. */
public final class PackAssets extends ClassLoader {
    private static final String PREFIX = "neutron/pack-assets/";

    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Object, Object> descriptions = new IdentityHashMap<>();
    private int next;

    public PackAssets(ClassLoader parent) {
        super(parent);
    }

    /** Stores PNG bytes and returns the resource path they are served under. */
    public synchronized String add(byte[] png) {
        String path = PREFIX + next++ + ".png";
        images.put(path, png.clone());
        return path;
    }

    /** Whether path names an image added since the last clear. */
    public synchronized boolean contains(String path) {
        return images.containsKey(path);
    }

    /** The description of pack, made by read on the first call for that pack object. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T metadata(Object pack, Function<Object, T> read) {
        return (T) descriptions.computeIfAbsent(pack, read);
    }

    /** Forgets every description and added image. */
    public synchronized void clear() {
        descriptions.clear();
        images.clear();
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        byte[] image = image(name);
        return image != null ? new ByteArrayInputStream(image) : super.getResourceAsStream(name);
    }

    @Override
    protected URL findResource(String name) {
        if (image(name) == null) return null;
        try {
            // The URL reads the bytes stored at the time it is opened.
            return new URL(null, "neutron-pack:" + name, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                            connected = true;
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            byte[] image = image(name);
                            if (image == null) throw new IOException("Pack asset dropped: " + name);
                            return new ByteArrayInputStream(image);
                        }
                    };
                }
            });
        } catch (MalformedURLException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private synchronized byte[] image(String name) {
        return images.get(name);
    }
}
