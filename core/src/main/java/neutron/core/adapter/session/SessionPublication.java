/*
 * The link between a running client and the companion application that started it. The companion
 * gives a session directory; hello() announces the client there (process id and time) before any
 * account data is read, and the accounts the companion shares live in that directory.
 * standalonePreferences tells the start to keep the client's own settings rather than a profile
 * path the companion passed. The companion also keeps there which players its badge service says
 * run the client (badges.properties: player id = badge), read again whenever it changes.
 */
package neutron.core.adapter.session;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Properties;
import java.util.UUID;

import neutron.core.module.config.DocumentFiles;

/** A session directory shared with the companion application. */
public final class SessionPublication {
    /** True when the client keeps its standalone settings instead of the companion's profile. */
    public final boolean standalonePreferences;
    private final Path directory;
    private final Properties badges = new Properties();
    private FileTime badgesRead;
    private Long badgesChecked;

    public SessionPublication(Path directory, boolean standalonePreferences) {
        this.directory = directory;
        this.standalonePreferences = standalonePreferences;
    }

    /** Announces the running client in the session directory (file "hello": pid and time). */
    public void hello() throws IOException {
        DocumentFiles.ensureDirectory(directory);
        Files.write(directory.resolve("hello"), (ProcessHandle.current().pid() + " "
                + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The directory holding the saved accounts. */
    public Path accountDirectory() {
        return directory.resolve("accounts");
    }

    /** The account file the companion hands over (may not exist). */
    public Path accountBundle() {
        return directory.resolve("accounts.properties");
    }

    /**
     * The badge the companion says player carries, or null for none (or no badge file). The file
     * is looked at once a second at most and read again when it changed.
     */
    public synchronized String badge(UUID player) {
        long now = System.nanoTime();
        if (badgesChecked == null || now - badgesChecked > 1_000_000_000L) {
            badgesChecked = now;
            Path file = directory.resolve("badges.properties");
            try {
                FileTime changed = Files.getLastModifiedTime(file);
                if (!changed.equals(badgesRead)) {
                    badges.clear();
                    try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        badges.load(in);
                    }
                    badgesRead = changed;
                }
            } catch (IOException absent) {
                badges.clear();
                badgesRead = null;
            }
        }
        return badges.getProperty(player.toString());
    }
}
