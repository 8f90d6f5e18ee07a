/*
 * Stand-in of the 1.8.9 game's entry point: writes the settings file the run starts with (the
 * client modules its script shows, switched on), creates the client (launched as version 1.8.9)
 * and runs its loop. Once the loop has played its script, the JVM is asked to exit from another
 * thread while the loop goes on running frames and queued tasks until the JVM halts, so shutdown
 * hooks can still hand work to the client thread. report prints what the stand-in saw, prefixed
 * "[stand-in]"; when the client's code caused it, the calls it came through are added, from the
 * game method that called into the client on (each such line once). show prints a named value
 * the game uses whenever it changes, and draws prints each part of a frame that drew something
 * other than last time, in the short form the stand-in's GL11 gives ("[gl] part: ...").
 */
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/** Stand-in: starts the client. */
public final class Main {
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> SHOWN = new ConcurrentHashMap<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Thread.currentThread().setName("Client thread");
        writeSettings(Path.of(System.getProperty("user.home"), ".neutron", "config.properties"));
        Minecraft minecraft = new Minecraft("1.8.9");
        report("Minecraft " + minecraft.getVersion() + " started");
        minecraft.run(() -> new Thread(() -> System.exit(0), "Quit").start());
    }

    /** The client's settings for this run: the modules the script shows, switched on. */
    private static void writeSettings(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, Script.settings(), StandardCharsets.ISO_8859_1);
    }

    /** Prints event, with the path through the client's code that led to it when there is one. */
    public static void report(String event) {
        List<StackWalker.StackFrame> frames = StackWalker.getInstance().walk(s -> s.skip(1).toList());
        int entry = -1;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).getClassName().startsWith("neutron.")) {
                entry = i;
            }
        }
        StringBuilder line = new StringBuilder("[stand-in] ").append(event);
        int first = Math.min(entry + 1, frames.size() - 1);
        for (int i = first; entry >= 0 && i >= 0; i--) {
            String type = frames.get(i).getClassName();
            line.append(i == first ? " via " : " > ").append(type.substring(type.lastIndexOf('.') + 1))
                    .append('.').append(frames.get(i).getMethodName());
        }
        if (REPORTED.add(line.toString())) {
            System.out.println(line);
        }
    }

    /** Prints "name: value" when value is not the one last shown under name. */
    public static void show(String name, Object value) {
        String text = String.valueOf(value);
        if (!Objects.equals(SHOWN.put(name, text), text)) {
            System.out.println("[stand-in] " + name + ": " + text);
        }
    }

    /** Prints each part of a frame whose draws differ from the last ones printed for it. */
    public static void draws(Map<String, String> frame) {
        for (Map.Entry<String, String> part : frame.entrySet()) {
            if (!Objects.equals(SHOWN.put("gl " + part.getKey(), part.getValue()), part.getValue())) {
                System.out.println("[gl] " + part.getKey() + ": " + part.getValue());
            }
        }
    }
}
