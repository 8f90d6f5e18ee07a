/*
 * Runs the 26.2 stand-in under the Fabric stand-in (its launcher the main class, its classes first
 * on the class path) in a child JVM with the start's agent, and checks the start's log
 * (StandInStart): loader fabric with named names (26.2's official table, through FabricNames), the
 * 26.2 adapter opened, its hooks installed (the HUD through the Fabric API), the events through
 * them, the features offered and a clean close at exit.
 */
package neutron.boot;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {

    @Test
    void opensThe262AdapterUnderFabric(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "26.2", "fabric", "named", "net.fabricmc.loader.api.FabricLoader",
                "neutron.adapter.mc262.Mc262Factory", StandInStart.location(FabricLoader.class),
                Path.of(System.getProperty("standin.mc262")));
    }
}
