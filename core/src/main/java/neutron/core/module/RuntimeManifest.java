/*
 * The runtime module manifest: a properties file beside the settings that tells other programs
 * (the companion application, a launcher) which client runs in which game and which of its
 * modules exist, are switched on and are available. publish writes it once the modules are
 * registered, refreshAvailability rewrites it when a module's availability changes, and finish
 * removes it when the client stops.
 */
package neutron.core.module;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import neutron.core.adapter.session.SessionPublication;
import neutron.core.mapping.ClientFlavor;
import neutron.core.module.config.DocumentFiles;
import neutron.core.ui.NeutronUi;

/** runtime-modules.properties for one running client. */
public final class RuntimeManifest {
    private final Path file;
    private final ClientFlavor flavor;
    private volatile SessionPublication publication;
    /** The companion link of the running client (one runs at a time). */
    private static volatile SessionPublication companion;

    private RuntimeManifest(Path file, ClientFlavor flavor) {
        this.file = file;
        this.flavor = flavor;
    }

    /**
     * The manifest for a settings location: inside it when it is a directory, otherwise beside
     * the file.
     */
    public static RuntimeManifest forConfig(Path location, ClientFlavor flavor) {
        Path absolute = location.toAbsolutePath();
        Path directory = Files.isDirectory(absolute) ? absolute : absolute.getParent();
        return new RuntimeManifest(directory.resolve("runtime-modules.properties"), flavor);
    }

    /** The companion link the client was started with, or null when it runs on its own. */
    public void publication(SessionPublication value) {
        publication = value;
        companion = value;
    }

    /** The companion link the running client was started with, or null when it runs on its own. */
    public static SessionPublication companion() {
        return companion;
    }

    /** Writes the manifest for the registered modules. */
    public void publish(NeutronUi.Modules registry) throws IOException {
        StringBuilder text = new StringBuilder();
        text.append("flavor=").append(flavor).append('\n');
        text.append("pid=").append(ProcessHandle.current().pid()).append('\n');
        text.append("publication=").append(publication == null ? "none"
                : publication.standalonePreferences ? "standalone" : "companion").append('\n');
        for (Module module : registry.all()) {
            text.append("module.").append(module.name.replace(' ', '_')).append('=')
                    .append(module.enabled.isOn() ? "on" : "off").append(',')
                    .append(module.isAvailable() ? "available" : "unavailable").append('\n');
        }
        DocumentFiles.writeAtomically(file, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Rewrites the manifest after a module's availability changed. */
    public void refreshAvailability(NeutronUi.Modules registry) throws IOException {
        publish(registry);
    }

    /** Removes the manifest: the client no longer runs. */
    public void finish() throws IOException {
        Files.deleteIfExists(file);
    }
}
