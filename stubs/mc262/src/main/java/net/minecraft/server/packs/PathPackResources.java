/*
 * Stand-in of the game's pack read from a folder: a root file is the file at that path under the
 * folder. A pack without a folder has no files.
 */
package net.minecraft.server.packs;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.resources.IoSupplier;

/** Stand-in: a pack in a folder. */
public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        if (root == null) return null;
        Path file = root.resolve(String.join("/", path));
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void close() {
    }

    // Badges: a pack opened with where it comes from.
    public PathPackResources(PackLocationInfo location, Path root) {
        this(root);
    }
}
