/*
 * Picks the settings file for an explicitly given profile path. A path naming a .properties file
 * is used as it is; any other path is taken as a profile directory that holds config.properties.
 * The parent directory is created so the Config can save there.
 */
package neutron.core.adapter.session;

import java.io.IOException;
import java.nio.file.Path;

import neutron.core.module.config.ConfigPaths;
import neutron.core.module.config.DocumentFiles;

/** Where an explicitly chosen profile keeps its settings. */
public final class ProfileDestination {
    private ProfileDestination() {
    }

    /** The settings file for the profile path, with its directory created. */
    public static Path select(Path profile) throws IOException {
        Path file = profile.getFileName() != null && profile.getFileName().toString().endsWith(".properties")
                ? profile : profile.resolve(ConfigPaths.FILE_NAME);
        DocumentFiles.ensureDirectory(file.toAbsolutePath().getParent());
        return file;
    }
}
