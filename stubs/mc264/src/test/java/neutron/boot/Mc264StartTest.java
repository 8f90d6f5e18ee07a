/*
 * Runs the 26.4 stand-in game (the 26.2 stand-in's classes under this module's 26.4 version.json)
 * in a child JVM with the start's agent and checks the start's log (StandInStart): 26.4 detected,
 * the 26.2–26.4 adapter opened, its hooks installed, the events through them, the features offered
 * (the foil colour and tint ports among them) and a clean close at exit.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Mc264StartTest {

    @Test
    void opensThe262AdapterOnThe264StandIn(@TempDir Path dir) throws Exception {
        // This module's version.json comes first, ahead of the one in the 26.2 stand-in's jar.
        Path release = Path.of(Mc264StartTest.class.getResource("/version.json").toURI()).getParent();
        String out = StandInStart.opens(dir, "26.4", "neutron.adapter.mc262.Mc262Factory",
                release, StandInStart.location(Minecraft.class));
        assertTrue(out.lines().anyMatch(line -> line.startsWith("[neutron] features offered (")
                && line.contains(" FoilColorAccess, FoilTintAccess,")), out);
    }
}
