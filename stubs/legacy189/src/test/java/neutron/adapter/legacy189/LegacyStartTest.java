/*
 * Runs the 1.8.9 stand-in game in a child JVM with the start's agent (the boot jar, whose manifest
 * Class-Path reaches the 1.8.9 core's jar) and checks the log: the release and namespace detected,
 * LegacyCore started (once the stand-in made its HUD, after its singleton) with a real
 * Instrumentation, the agent's settings path and companion session, its hooks installed into the stand-in's classes,
 * Bridge.handler set (its Session answers), a key and the ticks reaching the handler through the
 * patched runTick (the menu key opens the click GUI), the HUD reaching it through the patched
 * renderGameOverlay, and a clean stop at exit. The stand-in runs from its compiled classes and the
 * LWJGL jar, since its own jar is only packaged after this test; its files go to a temporary home.
 */
package neutron.adapter.legacy189;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyStartTest {

    @Test
    void startsLegacyCoreOnTheStandIn(@TempDir Path dir) throws Exception {
        Path agent = Path.of(System.getProperty("neutron.agent"));
        assertTrue(Files.isRegularFile(agent), "boot jar missing: " + agent);
        String classPath = location(net.minecraft.client.Minecraft.class) + File.pathSeparator
                + location(org.lwjgl.input.Keyboard.class);
        Path log = dir.resolve("out.txt");
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + agent + "=config=" + dir.resolve("profile") + ",session=" + dir.resolve("session"),
                "-Duser.home=" + dir, "-Dstandin.stepFrames=200", "-cp", classPath,
                "net.minecraft.client.main.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean quit = game.waitFor(120, TimeUnit.SECONDS);
        if (!quit) game.destroyForcibly().waitFor();
        String out = Files.readString(log);
        assertTrue(quit, "the stand-in did not quit within 120 s\n" + out);
        assertTrue(out.contains("[neutron] game net.minecraft.client.Minecraft: release 1.8.9, loader vanilla,"
                + " namespace mcp"), out);
        assertTrue(Files.isRegularFile(dir.resolve("session/hello")) && Files.isDirectory(dir.resolve("profile")), out);
        assertTrue(out.contains("[Neutron] detected flavor=vanilla (net.minecraft.client.Minecraft), mappings=mcp"), out);
        assertTrue(out.contains("[Neutron] hooks installed"), out);
        assertTrue(out.contains("[Neutron] injected, hud=net.minecraft.client.gui.GuiIngame"), out);
        assertTrue(out.contains("[neutron] 1.8.9 core started"), out);
        assertTrue(out.contains("[stand-in] screen opened: neutron.generated.NeutronScreen via Minecraft.runTick"
                + " > Bridge.tick > LegacyCore$Session.onTick > NeutronUi.onKeyPressed"), out);
        assertTrue(out.contains("via GuiIngame.renderGameOverlay > Bridge.renderHud > LegacyCore$Session.renderHud"),
                out);
        assertTrue(out.contains("[Neutron] stopped"), out);
        assertTrue(out.contains("[neutron] 1.8.9 core stopped"), out);
        assertFalse(out.contains("failed") || out.contains("stop unfinished") || out.contains("unavailable for"), out);
    }

    private static String location(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }
}
