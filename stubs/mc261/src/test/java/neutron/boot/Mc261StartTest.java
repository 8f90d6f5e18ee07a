/*
 * Runs the 26.1 stand-in game (the 26.2 stand-in's classes under this module's 26.1 version.json)
 * in a child JVM with the start's agent and checks the start's log (StandInStart): 26.1 detected,
 * the 26.1 adapter opened, its hooks installed, the events through them, every feature its routes
 * give offered with no "unavailable" line, and a clean close at exit.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Mc261StartTest {

    @Test
    void opensThe261AdapterOnTheStandInWithItsFeatures(@TempDir Path dir) throws Exception {
        // This module's version.json comes first, ahead of the one in the 26.2 stand-in's jar.
        Path release = Path.of(Mc261StartTest.class.getResource("/version.json").toURI()).getParent();
        String out = StandInStart.opens(dir, "26.1", "neutron.adapter.mc261.Mc261Factory",
                release, StandInStart.location(Minecraft.class));
        assertTrue(out.contains("[neutron] features offered (101 of 110): "), out);
        assertEquals(List.of(), out.lines()
                .filter(line -> line.contains("unavailable") || line.contains("could not")).toList(), out);
    }
}
