/*
 * A stand-in game with its release's adapter opened inside the test JVM, the way Boot opens it,
 * shared by the stand-ins' tests through this module's test jar: the stand-in client is made and
 * runs its frames on a "Render thread" (without its script), the AdapterFactory services are asked
 * in turn with MojmapNames over the client's class loader until one accepts the host (the release
 * given, vanilla, mojmap, or a mod loader stand-in's loader and namespace), and the adapter's hooks
 * are installed through the real Instrumentation that Byte Buddy's agent attaches, with a
 * SessionEvents that records what the hooks deliver and hands each HUD frame to the draw a test
 * set. One game is opened per test JVM (shared, or a stand-in's own subclass) and kept open until
 * the JVM exits. Tests set the stand-in's state, call a port with input and read the effect.
 */
package neutron.boot;

import java.lang.instrument.Instrumentation;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.bytebuddy.agent.ByteBuddyAgent;
import neutron.spi.AdapterFactory;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.QuickplayKeyEvents;
import neutron.spi.ScreenKind;
import neutron.spi.VersionAdapter;

/** A stand-in client C with its adapter open and hooks installed. */
public class OpenedGame<C extends Executor> {
    private static OpenedGame<?> shared;

    /** The stand-in client; its state is what the adapter reads. */
    public final C client;
    /** The open adapter. */
    public final VersionAdapter adapter;
    /** The lines the adapter logged through its host, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** What the hooks delivered to the session's events but ticks and HUD draws, one line an event. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Ticks and HUD draws the hooks delivered. */
    public final AtomicLong ticks = new AtomicLong(), huds = new AtomicLong();
    /** The bindings the session's events claim for Quickplay; none unless a test sets them. */
    public volatile IntPredicate quickplayKeys = binding -> false;
    /** Draws on each HUD frame the hooks deliver; nothing unless a test sets it. */
    public volatile Consumer<Frame> hud = frame -> { };
    /** The screens on which the caller's text field has focus; none unless a test sets them. */
    public volatile Predicate<ScreenKind> textFocus = kind -> false;
    private final AtomicLong frames = new AtomicLong();

    /** Makes the client with make on a new render thread that runs frame on it, and opens release's adapter. */
    protected OpenedGame(String release, Supplier<C> make, Consumer<C> frame) throws Exception {
        this(release, "vanilla", "mojmap", make, frame);
    }

    /** The same under a mod loader's stand-in: the host reports loader and namespace. */
    public OpenedGame(String release, String loader, String namespace, Supplier<C> make, Consumer<C> frame)
            throws Exception {
        Instrumentation inst = ByteBuddyAgent.install();
        CompletableFuture<C> made = new CompletableFuture<>();
        Thread render = new Thread(() -> {
            C game = make.get();
            made.complete(game);
            while (true) {
                try {
                    frame.accept(game);
                } catch (RuntimeException failure) {
                    // One test's frame failing must not stop the frames every other test waits for.
                    failure.printStackTrace();
                }
                frames.incrementAndGet();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException interrupted) {
                    return;
                }
            }
        }, "Render thread");
        render.setDaemon(true);
        render.start();
        client = made.get(30, TimeUnit.SECONDS);
        Host host = new StandInHost(release, loader, namespace, client.getClass(), inst, log);
        NameResolver names = (NameResolver) Class.forName("neutron.adapter.symbols.MojmapNames")
                .getConstructor(ClassLoader.class).newInstance(client.getClass().getClassLoader());
        VersionAdapter open = null;
        for (AdapterFactory factory : ServiceLoader.load(AdapterFactory.class)) {
            try {
                open = factory.open(host, names);
                break;
            } catch (IllegalArgumentException notMine) {
                log.add(factory.getClass().getName() + " declines: " + notMine.getMessage());
            }
        }
        if (open == null) throw new IllegalStateException("No adapter accepts the stand-in: " + log);
        adapter = open;
        adapter.hooks().install(new RecordedEvents());
    }

    /** The game of this JVM, opened on first use with these arguments (see the constructor). */
    @SuppressWarnings("unchecked")
    public static synchronized <C extends Executor> OpenedGame<C> shared(String release, Supplier<C> make,
                                                                      Consumer<C> frame) throws Exception {
        if (shared == null) shared = new OpenedGame<>(release, make, frame);
        return (OpenedGame<C>) shared;
    }

    /** The port the adapter offers for type; fails with the adapter's log when it offers none. */
    public <T> T port(Class<T> type) {
        return adapter.feature(type).orElseThrow(() -> new AssertionError(
                type.getSimpleName() + " is not offered; the adapter logged:\n" + String.join("\n", log)));
    }

    /** Runs work on the client thread at its next frame and returns its result. */
    public <T> T onClient(Callable<T> work) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        client.execute(() -> {
            try {
                done.complete(work.call());
            } catch (Throwable failure) {
                done.completeExceptionally(failure);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    /** Waits until count more frames (tasks, tick, render) have run. */
    public void frames(int count) throws InterruptedException {
        long until = frames.get() + count;
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (frames.get() < until) {
            if (System.nanoTime() > deadline) throw new IllegalStateException("the stand-in stopped running frames");
            Thread.sleep(2);
        }
    }

    /** The host the start would build for the stand-in: the release, loader and namespace. */
    private record StandInHost(String releaseId, String loader, String namespace, Class<?> clientClass,
                               Instrumentation instrumentation, List<String> lines) implements Host {
        @Override
        public void log(String message) {
            lines.add(message);
        }

        @Override
        public void log(String message, Throwable failure) {
            lines.add(message + ": " + failure);
        }
    }

    /**
     * Counts ticks and HUD draws, draws the test's HUD and records every other event as one line;
     * claims the Quickplay bindings and answers the text focus the test set.
     */
    private final class RecordedEvents implements QuickplayKeyEvents {
        @Override
        public boolean claimsQuickplayKey(int binding) {
            return quickplayKeys.test(binding);
        }

        @Override
        public void tick() {
            ticks.incrementAndGet();
        }

        @Override
        public void key(int binding, boolean press, boolean alt) {
            events.add("key " + binding + (press ? " press" : " release") + (alt ? " alt" : ""));
        }

        @Override
        public void text(int code) {
            events.add("text " + new String(Character.toChars(code)));
        }

        @Override
        public void pointer(float x, float y, int button, boolean press) {
            events.add("pointer " + button + (press ? " press" : " release") + " at " + x + ", " + y);
        }

        @Override
        public void scroll(float x, float y, double amount) {
            events.add("scroll " + amount + " at " + x + ", " + y);
        }

        @Override
        public void captureScreen(Runnable renderer) {
            events.add("captureScreen");
        }

        @Override
        public void hud(Frame frame) {
            huds.incrementAndGet();
            hud.accept(frame);
        }

        @Override
        public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) {
            events.add("screen " + kind);
        }

        @Override
        public boolean textFocused(ScreenKind screen) {
            return textFocus.test(screen);
        }

        @Override
        public void preedit(ScreenKind screen, String text, int cursor) {
            events.add("preedit " + screen + " " + text + " at " + cursor);
        }

        @Override
        public void closed(ScreenKind screen) {
            events.add("closed " + screen);
        }

        @Override
        public void resourcesReloaded() {
            events.add("resourcesReloaded");
        }
    }
}
