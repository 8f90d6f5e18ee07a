/*
 * Runs the 26.2 stand-in under the Forge stand-in (its launcher the main class, its classes, with
 * the game classes Forge patches, first on the class path) in a child JVM with the start's agent,
 * and checks the start's log (StandInStart): loader forge with mojmap names, the 26.2 adapter
 * opened, its hooks installed, the events through them, the features offered and a clean close.
 */
package neutron.boot;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeStartTest {

    @Test
    void opensThe262AdapterUnderForge(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "26.2", "forge", "mojmap", "net.minecraftforge.fml.loading.FMLLoader",
                "neutron.adapter.mc262.Mc262Factory", StandInStart.location(FMLLoader.class),
                Path.of(System.getProperty("standin.mc262")));
    }
}
