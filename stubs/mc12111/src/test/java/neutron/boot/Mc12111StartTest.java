/*
 * Runs the 1.21.11 stand-in game in a child JVM with the start's agent and checks the start's log
 * (StandInStart): 1.21.11 detected, the 1.21.11 adapter opened, its hooks installed, the events
 * through them, the features offered and a clean close at exit.
 */
package neutron.boot;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.joml.Matrix3x2fStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Mc12111StartTest {

    @Test
    void opensThe12111AdapterOnTheStandIn(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "1.21.11", "neutron.adapter.mc12111.Mc12111Factory",
                StandInStart.location(Minecraft.class), StandInStart.location(Matrix3x2fStack.class));
    }
}
