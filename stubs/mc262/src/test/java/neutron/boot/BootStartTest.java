/*
 * Runs the 26.2 stand-in game in a child JVM with the start's agent and checks the start's log
 * (StandInStart): the release detected, the 26.2 adapter opened, its hooks installed, tick, key
 * and HUD events reaching the start through the hooks patched into the stand-in's classes, the
 * features the adapter offers, and a clean close at exit. The stand-in runs from its compiled
 * classes and the JOML and Netty jars.
 */
package neutron.boot;

import java.nio.file.Path;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.resolver.AddressResolverGroup;
import io.netty.util.ReferenceCountUtil;
import net.minecraft.client.Minecraft;
import org.joml.Matrix3x2fStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootStartTest {

    @Test
    void opensThe262AdapterOnTheStandIn(@TempDir Path dir) throws Exception {
        StandInStart.opens(dir, "26.2", "neutron.adapter.mc262.Mc262Factory",
                StandInStart.location(Minecraft.class), StandInStart.location(Matrix3x2fStack.class),
                StandInStart.location(ReferenceCountUtil.class), StandInStart.location(ByteBuf.class),
                StandInStart.location(Channel.class), StandInStart.location(ByteToMessageDecoder.class),
                StandInStart.location(AddressResolverGroup.class));
    }
}
