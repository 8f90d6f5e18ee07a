/*
 * Runs the 26.2 stand-in game in a child JVM with the start's agent (the boot jar, whose manifest
 * Class-Path reaches the sibling module jars) and checks the start's log: the release detected,
 * the 26.2 adapter opened, its hooks installed, tick, key and HUD events reaching the start's
 * SessionEvents through the hooks patched into the stand-in's classes, the features the adapter
 * offers, and a clean close at exit. The stand-in runs from its compiled classes and the JOML and
 * Netty jars, since its own jar is only packaged after this test.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootStartTest {

    @Test
    void opensThe262AdapterOnTheStandIn(@TempDir Path dir) throws Exception {
        Path agent = Path.of(System.getProperty("neutron.agent"));
        assertTrue(Files.isRegularFile(agent), "boot jar missing: " + agent);
        String classPath = location(net.minecraft.client.Minecraft.class) + File.pathSeparator
                + location(org.joml.Matrix3x2fStack.class);
        for (Class<?> netty : List.of(io.netty.util.ReferenceCountUtil.class, io.netty.buffer.ByteBuf.class,
                io.netty.channel.Channel.class, io.netty.handler.codec.ByteToMessageDecoder.class,
                io.netty.resolver.AddressResolverGroup.class)) {
            classPath += File.pathSeparator + location(netty);
        }
        Path log = dir.resolve("out.txt");
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + agent, "-Dstandin.stepFrames=200", "-cp", classPath,
                "net.minecraft.client.main.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean quit = game.waitFor(120, TimeUnit.SECONDS);
        if (!quit) game.destroyForcibly().waitFor();
        String out = Files.readString(log);
        List<String> lines = out.lines().toList();
        assertTrue(quit, "the stand-in did not quit within 120 s\n" + out);
        assertTrue(out.contains("[neutron] game net.minecraft.client.Minecraft: release 26.2, loader vanilla,"
                + " namespace mojmap"), out);
        assertTrue(out.contains("[neutron] adapter opened: neutron.adapter.mc262.Mc262Factory for 26.2"), out);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[neutron] hooks installed, active: ")
                && line.contains("tick") && line.contains("key") && line.contains("hud")), out);
        assertTrue(out.contains("[neutron] first tick event"), out);
        assertTrue(out.contains("[neutron] first key event: binding "), out);
        assertTrue(out.contains("[neutron] first hud event"), out);
        assertTrue(out.contains("[neutron] features offered ("), out);
        assertTrue(out.contains("[neutron] hooks restored"), out);
        assertTrue(out.contains("[neutron] adapter closed"), out);
        assertFalse(out.contains("start failed") || out.contains("stop failed"), out);
    }

    private static String location(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
