/*
 * The start of the client inside a running game: a Java agent (premain at launch, agentmain when
 * attached later). A daemon thread waits until the game's client class net.minecraft.client.Minecraft
 * is loaded and its singleton is set (a static field of the client's own type is non-null), puts
 * the bridge jar on the bootstrap class path so that patched game code in any class loader reaches
 * the neutron.bridge classes, and reads the game: its release from the version.json the client jar
 * carries (a client without one whose names match the 1.8.9 tables is 1.8.9), the mod loader from
 * the loader classes it sees, and the namespace of its runtime names. 1.8.9 starts through
 * LegacyCore.start by reflection once the client has made its HUD (the real client sets its
 * singleton early and makes the HUD later, in startGame), tried again while the game reports it is
 * not ready; the agent's argument string gives that start an explicit settings path and the
 * companion's session directory (config=PATH,session=DIR[,standalone]). Every other
 * release opens the first AdapterFactory service whose identity checks accept the host
 * (IllegalArgumentException means "not mine"), with MojmapNames (made by reflection) as the
 * supplied NameResolver; then it installs the adapter's hooks with a SessionEvents that logs the
 * first event of each kind, logs the neutron.spi.port features the adapter offers, and keeps the
 * adapter for the core (adapter()). The stop is registered with Core.onDetach and runs from a
 * shutdown hook too; it restores the hooks and closes the adapter, and since that work runs on
 * the game's client thread, the shutdown hook waits for it only a bounded time (a game that exits
 * from its client thread can no longer run it). Every line goes to standard output, prefixed
 * "[neutron]".
 *
 * The other modules' jars are found through the manifest Class-Path of the boot jar, which names
 * the sibling module jars of the reactor by relative path (../../spi/target/... and so on).
 */
package neutron.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import neutron.core.Core;
import neutron.core.adapter.session.SessionPublication;
import neutron.core.mapping.Mappings;
import neutron.spi.AdapterFactory;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;
import neutron.spi.VersionAdapter;

/** Start of the client: the Java agent that opens the running game's adapter. */
public final class Boot {
    private static final String CLIENT = "net.minecraft.client.Minecraft";
    private static final String LEGACY = "neutron.adapter.legacy189.LegacyCore";
    private static final Pattern VERSION_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"");
    /** Hook ids reported after install, one per kind of event the SessionEvents receives. */
    private static final List<String> HOOK_IDS =
            List.of("tick", "key", "pointer", "scroll", "hud", "screen", "resources");
    /** How long the shutdown hook waits for the stop, which needs the client thread. */
    private static final long SHUTDOWN_WAIT_SECONDS = 15;

    /** The open adapter of a modern release, null before it opens and after the stop. */
    private static volatile VersionAdapter adapter;
    /** The stop of whatever started, null while nothing runs. */
    private static Core.Detach stop;

    private Boot() {
    }

    /** Agent entry at launch (-javaagent). */
    public static void premain(String args, Instrumentation inst) {
        launch(args, inst);
    }

    /** Agent entry when attached to a running game. */
    public static void agentmain(String args, Instrumentation inst) {
        launch(args, inst);
    }

    /** The adapter opened on the running game, or null while none is open. */
    public static VersionAdapter adapter() {
        return adapter;
    }

    /**
     * Thrown by a core's start when the game is still loading (for example while Forge Mod Loader
     * has not finished), so the caller can retry the start later.
     */
    public static final class GameNotReadyException extends Exception {
        public GameNotReadyException(String message) {
            super(message);
        }
    }

    private static void launch(String args, Instrumentation inst) {
        // The agent returns at once; the game goes on starting while this thread waits for it.
        Thread starter = new Thread(() -> {
            try {
                start(args, inst, client(inst));
            } catch (Throwable failure) {
                fail("start failed", failure);
            }
        }, "neutron-start");
        starter.setDaemon(true);
        starter.start();
    }

    /** Waits until the client class is loaded and its singleton is set. */
    private static Class<?> client(Instrumentation inst) throws Exception {
        Class<?> client = null;
        while (true) {
            if (client == null) {
                for (Class<?> loaded : inst.getAllLoadedClasses()) {
                    if (loaded.getName().equals(CLIENT)) client = loaded;
                }
            }
            if (client != null && singleton(client) != null) return client;
            Thread.sleep(100);
        }
    }

    /** The instance a static field of the client's own type holds, or null. */
    private static Object singleton(Class<?> client) throws IllegalAccessException {
        for (Field field : client.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == client) {
                field.setAccessible(true);
                return field.get(null);
            }
        }
        return null;
    }

    private static void start(String args, Instrumentation inst, Class<?> client) throws Exception {
        bridgeOnBootstrap(inst);
        Runtime.getRuntime().addShutdownHook(new Thread(Boot::shutdown, "neutron-shutdown"));
        Class<?>[] loaded = inst.getAllLoadedClasses();
        String release = release(client);
        String loader = loader(client, loaded);
        String namespace = namespace(release, loader, client);
        log("game " + client.getName() + ": release " + release + ", loader " + loader
                + ", namespace " + namespace);
        if (release.equals("1.8.9")) {
            startLegacy(args, inst, client);
        } else {
            open(new GameHost(release, loader, namespace, client, inst));
        }
    }

    /** Appends the jar holding neutron.bridge to the bootstrap search, before any bridge class loads. */
    private static void bridgeOnBootstrap(Instrumentation inst) throws IOException {
        URL bridge = Boot.class.getClassLoader().getResource("neutron/bridge/Bridge.class");
        if (bridge == null) throw new IllegalStateException("The bridge jar is not on the class path");
        inst.appendToBootstrapClassLoaderSearch(
                ((JarURLConnection) bridge.openConnection()).getJarFile());
    }

    /** The release the game reports in its version.json; without one, 1.8.9 if its names fit. */
    private static String release(Class<?> client) throws IOException {
        try (InputStream in = client.getResourceAsStream("/version.json")) {
            if (in != null) {
                Matcher id = VERSION_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (id.find()) return id.group(1);
            }
        }
        // Throws UnresolvedSymbolException when the client is none of the 1.8.9 namespaces.
        Mappings.detect(client);
        return "1.8.9";
    }

    private static String loader(Class<?> client, Class<?>[] loaded) {
        if (present("org.quiltmc.loader.api.QuiltLoader", client, loaded)) return "quilt";
        if (present("net.fabricmc.loader.api.FabricLoader", client, loaded)) return "fabric";
        if (present("net.neoforged.fml.loading.FMLLoader", client, loaded)) return "neoforge";
        if (present("net.minecraftforge.fml.loading.FMLLoader", client, loaded)
                || present("net.minecraftforge.common.MinecraftForge", client, loaded)) return "forge";
        return "vanilla";
    }

    /** Whether the class is loaded already or visible to the game's class loader. */
    private static boolean present(String name, Class<?> client, Class<?>[] loaded) {
        for (Class<?> type : loaded) {
            if (type.getName().equals(name)) return true;
        }
        try {
            Class.forName(name, false, client.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError absent) {
            return false;
        }
    }

    /**
     * 1.8.9 runs the names its tables tell apart (mcp, srg or obfuscated). Otherwise vanilla runs
     * mojmap names; Forge and NeoForge run srg names on 1.20.1 and mojmap after it;
     * Fabric and Quilt report "named" on the 26.x releases and otherwise their runtime namespace.
     */
    private static String namespace(String release, String loader, Class<?> client)
            throws ReflectiveOperationException {
        if (release.equals("1.8.9")) return Mappings.detect(client).toString();
        return switch (loader) {
            case "forge", "neoforge" -> release.equals("1.20.1") ? "srg" : "mojmap";
            case "fabric", "quilt" -> {
                if (release.startsWith("26.")) yield "named";
                Class<?> api = Class.forName("net.fabricmc.loader.api.FabricLoader", true,
                        client.getClassLoader());
                Object mappings = api.getMethod("getMappingResolver")
                        .invoke(api.getMethod("getInstance").invoke(null));
                yield (String) mappings.getClass().getMethod("getCurrentRuntimeNamespace")
                        .invoke(mappings);
            }
            default -> "mojmap";
        };
    }

    /**
     * Starts the 1.8.9 core once the client has its HUD, again every second while the game is not
     * ready for it. args is the agent's argument string: comma-separated config=PATH (the settings
     * file or profile directory), session=DIR (the companion's session directory) and standalone
     * (keep the client's own settings); each may be left out.
     */
    private static void startLegacy(String args, Instrumentation inst, Class<?> client) throws Exception {
        Class<?> core = Class.forName(LEGACY, true, Boot.class.getClassLoader());
        Method start = core.getDeclaredMethod("start", Instrumentation.class, Class.class, Function.class,
                String.class, SessionPublication.class);
        Method end = core.getMethod("stop");
        // LegacyCore and its full start are package-private; they are reached past that.
        start.setAccessible(true);
        end.setAccessible(true);
        String config = null;
        String session = null;
        boolean standalone = false;
        for (String option : args == null || args.isBlank() ? new String[0] : args.split(",")) {
            String[] pair = option.trim().split("=", 2);
            switch (pair[0]) {
                case "config" -> config = pair[1];
                case "session" -> session = pair[1];
                case "standalone" -> standalone = true;
                default -> throw new IllegalArgumentException("Unknown agent option " + option);
            }
        }
        SessionPublication publication = session == null ? null
                : new SessionPublication(Path.of(session), standalone);
        Field hud = Mappings.detect(client).field(client, "net/minecraft/client/Minecraft", "ingameGUI");
        while (hud.get(singleton(client)) == null) Thread.sleep(100);
        GeneratedClasses generated = new GeneratedClasses(client.getClassLoader());
        Function<byte[], Class<?>> define = generated::define;
        boolean waiting = false;
        while (true) {
            try {
                invoke(start, inst, client, define, config, publication);
                break;
            } catch (GameNotReadyException notReady) {
                if (!waiting) log(notReady.getMessage() + "; trying again every second");
                waiting = true;
                Thread.sleep(1000);
            }
        }
        log("1.8.9 core started");
        register(() -> {
            invoke(end);
            log("1.8.9 core stopped");
        });
    }

    /** Calls a static method, rethrowing what it throws. */
    private static void invoke(Method method, Object... args) throws Exception {
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException thrown) {
            if (thrown.getCause() instanceof Exception failure) throw failure;
            if (thrown.getCause() instanceof Error failure) throw failure;
            throw thrown;
        }
    }

    /** Opens the first adapter that accepts the host, installs its hooks and logs its features. */
    private static void open(Host host) throws Exception {
        ClassLoader own = Boot.class.getClassLoader();
        // The mojmap resolver for the game; a factory for another namespace opens its own, and
        // one that takes this resolver for a host in another namespace rejects the host.
        NameResolver names = (NameResolver) Class.forName("neutron.adapter.symbols.MojmapNames", true, own)
                .getConstructor(ClassLoader.class).newInstance(host.clientClass().getClassLoader());
        VersionAdapter opened = null;
        var factories = ServiceLoader.load(AdapterFactory.class, own).iterator();
        while (opened == null) {
            AdapterFactory factory;
            try {
                if (!factories.hasNext()) break;
                factory = factories.next();
            } catch (ServiceConfigurationError broken) {
                log("adapter factory unavailable", broken);
                continue;
            }
            try {
                opened = factory.open(host, names);
                log("adapter opened: " + factory.getClass().getName() + " for " + host.releaseId());
            } catch (IllegalArgumentException notMine) {
                log(factory.getClass().getName() + " declines: " + notMine.getMessage());
            }
        }
        if (opened == null) throw new IllegalStateException("No adapter accepts release " + host.releaseId());
        VersionAdapter session = opened;
        adapter = session;
        register(() -> close(session));
        session.hooks().install(new FirstEvents());
        List<String> active = new ArrayList<>();
        for (String id : HOOK_IDS) {
            if (session.hooks().active(id)) active.add(id);
        }
        log("hooks installed, active: " + String.join(", ", active));
        List<String> offered = new ArrayList<>();
        List<Class<?>> ports = ports();
        for (Class<?> port : ports) {
            if (session.feature(port).isPresent()) offered.add(port.getSimpleName());
        }
        log("features offered (" + offered.size() + " of " + ports.size() + "): "
                + String.join(", ", offered));
    }

    /** The port interfaces of neutron.spi.port, read from the spi jar. */
    private static List<Class<?>> ports() throws Exception {
        Path location = Path.of(AdapterFactory.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        try (FileSystem jar = Files.isDirectory(location) ? null : FileSystems.newFileSystem(location);
             Stream<Path> files = Files.list((jar == null ? location : jar.getPath("/"))
                     .resolve("neutron/spi/port"))) {
            List<Class<?>> ports = new ArrayList<>();
            for (Path file : files.sorted().toList()) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".class") || name.contains("$")) continue;
                ports.add(Class.forName("neutron.spi.port." + name.substring(0, name.length() - 6),
                        false, AdapterFactory.class.getClassLoader()));
            }
            return ports;
        }
    }

    /** Restores the hooks and closes the adapter: prepareClose, then close. */
    private static void close(VersionAdapter session) throws Exception {
        session.hooks().restore();
        log("hooks restored");
        session.prepareClose().get(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS);
        session.close();
        adapter = null;
        log("adapter closed");
    }

    /** Makes action the stop that Core.requestDetach and the shutdown hook run. */
    private static synchronized void register(Core.Detach action) {
        stop = action;
        Core.onDetach(Boot::stop);
    }

    /** Runs the registered stop once; a repeated call does nothing. */
    private static synchronized void stop() throws Exception {
        Core.Detach action = stop;
        if (action == null) return;
        action.run();
        stop = null;
        Core.onDetach(null);
    }

    /** The shutdown hook: the stop on a worker, waited for a bounded time. */
    private static void shutdown() {
        Thread worker = new Thread(() -> {
            try {
                stop();
            } catch (Throwable failure) {
                fail("stop failed", failure);
            }
        }, "neutron-stop");
        worker.setDaemon(true);
        worker.start();
        try {
            worker.join(TimeUnit.SECONDS.toMillis(SHUTDOWN_WAIT_SECONDS));
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        if (worker.isAlive()) {
            log("stop unfinished after " + SHUTDOWN_WAIT_SECONDS
                    + " s: the game's client thread runs no more tasks");
        }
    }

    static void log(String message) {
        System.out.println("[neutron] " + message);
    }

    static void log(String message, Throwable failure) {
        log(message + ": " + failure);
    }

    /** Logs a failure of the start itself, with its stack trace. */
    private static void fail(String message, Throwable failure) {
        log(message + ":");
        failure.printStackTrace(System.out);
    }

    /** The running game, as the start found it. */
    private record GameHost(String releaseId, String loader, String namespace, Class<?> clientClass,
                            Instrumentation instrumentation) implements Host {
        @Override
        public void log(String message) {
            Boot.log(message);
        }

        @Override
        public void log(String message, Throwable failure) {
            Boot.log(message, failure);
        }
    }

    /** Logs the first event of each kind the hooks deliver. */
    private static final class FirstEvents implements SessionEvents {
        private final Set<String> seen = ConcurrentHashMap.newKeySet();

        private void first(String kind, String detail) {
            if (seen.add(kind)) log("first " + kind + " event" + detail);
        }

        @Override
        public void tick() {
            first("tick", " on thread " + Thread.currentThread().getName());
        }

        @Override
        public void key(int binding, boolean press, boolean alt) {
            first("key", ": binding " + binding + (press ? " pressed" : " released"));
        }

        @Override
        public void text(int code) {
            first("text", ": " + new String(Character.toChars(code)));
        }

        @Override
        public void pointer(float x, float y, int button, boolean press) {
            first("pointer", ": button " + button + " at " + x + ", " + y);
        }

        @Override
        public void scroll(float x, float y, double amount) {
            first("scroll", ": " + amount);
        }

        @Override
        public void captureScreen(Runnable renderer) {
            first("captureScreen", "");
        }

        @Override
        public void hud(Frame frame) {
            first("hud", "");
        }

        @Override
        public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) {
            first("screen", ": " + kind);
        }

        @Override
        public void closed(ScreenKind screen) {
            first("closed", ": " + screen);
        }

        @Override
        public void resourcesReloaded() {
            first("resourcesReloaded", "");
        }
    }

    /** Defines the 1.8.9 core's generated classes in a child of the game's class loader. */
    private static final class GeneratedClasses extends ClassLoader {
        GeneratedClasses(ClassLoader game) {
            super(game);
        }

        Class<?> define(byte[] bytes) {
            return defineClass(null, bytes, 0, bytes.length);
        }
    }
}
