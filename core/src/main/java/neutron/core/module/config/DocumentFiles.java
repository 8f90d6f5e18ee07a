/*
 * Small file helpers for the client's own documents (settings, logs, manifests): making sure a
 * directory exists, and writing a file whole through a temporary sibling so a reader never sees
 * half of it.
 */
package neutron.core.module.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Directory and whole-file helpers. */
public final class DocumentFiles {
    private DocumentFiles() {
    }

    /** Creates the directory and its parents when missing. */
    public static void ensureDirectory(Path directory) throws IOException {
        Files.createDirectories(directory);
    }

    /** Replaces file with bytes, written first to a temporary file beside it. */
    public static void writeAtomically(Path file, byte[] bytes) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        ensureDirectory(parent);
        Path temp = Files.createTempFile(parent, file.getFileName().toString(), ".tmp");
        try {
            Files.write(temp, bytes);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
