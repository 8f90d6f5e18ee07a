/*
 * Runs the 1.20.1 stand-in game in a child JVM with the start's agent and checks the start's log
 * (StandInStart): 1.20.1 detected, the 1.20.1 adapter opened, its hooks installed, the events
 * through them, the features offered and a clean close at exit.
 */
package neutron.boot;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Mc1201StartTest {

    @Test
    void opensThe1201AdapterOnTheStandIn(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "1.20.1", "neutron.adapter.mc1201.Mc1201Factory",
                StandInStart.location(Minecraft.class), StandInStart.location(Matrix4f.class));
    }
}
