/*
 * Stand-in of the game's pack read from a folder: a root file is the file at that path under the
 * folder, an asset namespace:path the file assets/namespace/path. A pack without a folder has no
 * files.
 */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/** Stand-in: a pack in a folder. */
public class PathPackResources implements PackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this(String.valueOf(root), root);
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

    // Visual render hooks: the pack's id and its assets.
    private final String id;

    public PathPackResources(String id, Path root) {
        this.id = id;
        this.root = root;
    }

    // Badges: a pack opened with where it comes from.
    public PathPackResources(PackLocationInfo location, Path root) {
        this(location.id(), root);
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public IoSupplier<InputStream> getResource(Identifier location) {
        return getRootResource("assets", location.namespace(), location.path());
    }

    @Override
    public void listResources(String folder, BiConsumer<Identifier, IoSupplier<InputStream>> output) {
        Path assets = root == null ? null : root.resolve("assets");
        if (assets == null || !Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path start = namespace.resolve(folder);
                if (!Files.isDirectory(start)) continue;
                try (Stream<Path> files = Files.walk(start)) {
                    files.filter(Files::isRegularFile).sorted().forEach(file -> output.accept(
                            new Identifier(namespace.getFileName().toString(),
                                    namespace.relativize(file).toString().replace('\\', '/')),
                            () -> Files.newInputStream(file)));
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
