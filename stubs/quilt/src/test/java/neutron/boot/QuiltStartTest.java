/*
 * Runs the 26.2 stand-in under the Quilt stand-in (its launcher the main class, its classes and
 * the Fabric stand-in's, whose Fabric API Quilt runs, first on the class path) in a child JVM with
 * the start's agent, and checks the start's log (StandInStart): loader quilt with named names, the
 * 26.2 adapter opened, its hooks installed, the events through them, the features offered and a
 * clean close at exit.
 */
package neutron.boot;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quiltmc.loader.api.QuiltLoader;

class QuiltStartTest {

    @Test
    void opensThe262AdapterUnderQuilt(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "26.2", "quilt", "named", "org.quiltmc.loader.api.QuiltLoader",
                "neutron.adapter.mc262.Mc262Factory", StandInStart.location(QuiltLoader.class),
                StandInStart.location(FabricLoader.class), Path.of(System.getProperty("standin.mc262")));
    }
}
