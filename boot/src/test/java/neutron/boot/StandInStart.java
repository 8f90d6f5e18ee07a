/*
 * The start run on a stand-in game, shared by the stand-ins' start tests through this module's
 * test jar: the stand-in runs in a child JVM with the start's agent (the boot jar, whose manifest
 * Class-Path reaches the sibling module jars), and the start's log is checked for one release:
 * the release, loader and namespace detected, that release's adapter opened, the mandatory hooks
 * installed, tick, key and HUD events reaching the start's SessionEvents through the hooks patched
 * into the stand-in's classes, the features the adapter offers, and a clean close at exit. The
 * stand-in runs from its compiled classes and libraries, since its own jar is only packaged after
 * its tests. Under a mod loader's stand-in, the loader's launcher is the main class and its classes
 * come first on the class path.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Runs a stand-in with the agent and checks that the release's adapter opens and closes on it. */
public final class StandInStart {
    private StandInStart() {
    }

    /**
     * Runs the stand-in's main class from classPath in dir and checks the start's lines for
     * release and the factory that must open it; gives the stand-in's output.
     */
    public static String opens(Path dir, String release, String factory, Path... classPath) throws Exception {
        return opens(dir, release, "vanilla", "mojmap", "net.minecraft.client.main.Main", factory, classPath);
    }

    /**
     * The same under a mod loader's stand-in: main is its launcher, and the start must find loader
     * and namespace.
     */
    public static String opens(Path dir, String release, String loader, String namespace, String main,
            String factory, Path... classPath) throws Exception {
        Path agent = Path.of(System.getProperty("neutron.agent"));
        assertTrue(Files.isRegularFile(agent), "boot jar missing: " + agent);
        Path log = dir.resolve("out.txt");
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + agent, "-Dstandin.stepFrames=200", "-cp",
                Arrays.stream(classPath).map(Path::toString).collect(Collectors.joining(File.pathSeparator)),
                main)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean quit = game.waitFor(120, TimeUnit.SECONDS);
        if (!quit) game.destroyForcibly().waitFor();
        String out = Files.readString(log);
        assertTrue(quit, "the stand-in did not quit within 120 s\n" + out);
        assertTrue(out.contains("[neutron] game net.minecraft.client.Minecraft: release " + release
                + ", loader " + loader + ", namespace " + namespace), out);
        assertTrue(out.contains("[neutron] adapter opened: " + factory + " for " + release), out);
        String hooks = "[neutron] hooks installed, active: ";
        assertTrue(out.lines().anyMatch(line -> line.startsWith(hooks)
                && List.of(line.substring(hooks.length()).split(", "))
                        .containsAll(List.of("tick", "key", "hud", "screen"))), out);
        assertTrue(out.contains("[neutron] first tick event"), out);
        assertTrue(out.contains("[neutron] first key event: binding "), out);
        assertTrue(out.contains("[neutron] first hud event"), out);
        assertTrue(out.contains("[neutron] features offered ("), out);
        assertTrue(out.contains("[neutron] hooks restored"), out);
        assertTrue(out.contains("[neutron] adapter closed"), out);
        assertFalse(out.contains("start failed") || out.contains("stop failed"), out);
        return out;
    }

    /** The classes folder or jar the class was loaded from. */
    public static Path location(Class<?> type) throws URISyntaxException {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }
}
