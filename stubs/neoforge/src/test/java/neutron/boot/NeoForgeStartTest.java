/*
 * Runs the 26.2, 1.21.11 and 1.21.4 stand-ins under the NeoForge stand-in (its launcher the main
 * class, its classes first on the class path, the 1.21 HUD event before them for the 1.21
 * releases) in a child JVM with the start's agent, and checks the start's log (StandInStart):
 * loader neoforge with mojmap names, the release's adapter opened, its hooks installed (the HUD
 * through NeoForge's bus), the events through them, the features offered and a clean close at exit.
 */
package neutron.boot;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    private static final String LAUNCHER = "net.neoforged.fml.loading.FMLLoader";

    @Test
    void opensThe262AdapterUnderNeoForge(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "26.2", "neoforge", "mojmap", LAUNCHER, "neutron.adapter.mc262.Mc262Factory",
                StandInStart.location(FMLLoader.class), Path.of(System.getProperty("standin.mc262")));
    }

    @Test
    void opensThe12111AdapterUnderNeoForge(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "1.21.11", "neoforge", "mojmap", LAUNCHER, "neutron.adapter.mc12111.Mc12111Factory",
                hudEvent121(), StandInStart.location(FMLLoader.class), Path.of(System.getProperty("standin.mc12111")));
    }

    @Test
    void opensThe1214AdapterUnderNeoForge(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "1.21.4", "neoforge", "mojmap", LAUNCHER, "neutron.adapter.mc1214.Mc1214Factory",
                hudEvent121(), StandInStart.location(FMLLoader.class), Path.of(System.getProperty("standin.mc1214")));
    }

    /** The 1.21 releases' HUD event, compiled beside this module's classes. */
    private static Path hudEvent121() throws Exception {
        return StandInStart.location(FMLLoader.class).resolveSibling("mc121-classes");
    }
}
