/*
 * The default places of the client's files: one root directory in the user's home (".neutron"),
 * which holds the settings file and the log.
 */
package neutron.core.module.config;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Default locations of the settings file and the log. */
public final class ConfigPaths {
    /** Name of the settings file inside a root or profile directory. */
    public static final String FILE_NAME = "config.properties";

    private ConfigPaths() {
    }

    /** The default root, ~/.neutron; the log is written there. */
    public static Path defaultRoot() {
        return Paths.get(System.getProperty("user.home"), ".neutron");
    }

    /**
     * The settings file in root (the default root when null), with the directory created.
     */
    public static Path prepareDefault(Path root) throws IOException {
        Path directory = root != null ? root : defaultRoot();
        DocumentFiles.ensureDirectory(directory);
        return directory.resolve(FILE_NAME);
    }
}
