/*
 * The 1.20.1 adapter opened on the stand-in inside the test JVM, the way Boot opens it: the stand-in
 * client is made and runs its frames on a "Render thread" (without the script), the AdapterFactory
 * services are asked in turn with MojmapNames over the client's class loader until one accepts the
 * 1.20.1 host (Mc1201Factory, whose backends come from its BackendFactory service), and the hooks
 * are installed through the Instrumentation that Byte Buddy's agent attaches, with SessionEvents
 * that record key events and hand each HUD frame to the draw a test sets. One game is opened per
 * test JVM and stays open until it exits.
 */
package neutron.boot;

import java.lang.instrument.Instrumentation;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.minecraft.client.Minecraft;
import neutron.spi.AdapterFactory;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;
import neutron.spi.VersionAdapter;

/** The 1.20.1 stand-in with its adapter open and hooks installed, shared by the tests of one JVM. */
final class OpenedMc1201 {
    private static OpenedMc1201 opened;

    final Minecraft minecraft;
    final VersionAdapter adapter;
    /** The lines the adapter logged through its host. */
    final List<String> log = new CopyOnWriteArrayList<>();
    /** The key events the hooks delivered, as "key BINDING press|release". */
    final List<String> keys = new CopyOnWriteArrayList<>();
    /** Draws on each HUD frame the hook hands out; none unless a test sets it. */
    volatile Consumer<Frame> hud = frame -> { };
    private final AtomicLong frames = new AtomicLong();

    private OpenedMc1201() throws Exception {
        Instrumentation inst = ByteBuddyAgent.install();
        CompletableFuture<Minecraft> made = new CompletableFuture<>();
        Thread render = new Thread(() -> {
            Minecraft client = new Minecraft();
            made.complete(client);
            while (!Thread.interrupted()) {
                try {
                    client.frame();
                } catch (RuntimeException failure) {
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
        minecraft = made.get(30, TimeUnit.SECONDS);
        Host host = new StandInHost(minecraft.getClass(), inst, log);
        NameResolver names = (NameResolver) Class.forName("neutron.adapter.symbols.MojmapNames")
                .getConstructor(ClassLoader.class).newInstance(minecraft.getClass().getClassLoader());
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
        adapter.hooks().install(new SessionEvents() {
            @Override
            public void key(int binding, boolean press, boolean alt) {
                keys.add("key " + binding + (press ? " press" : " release"));
            }

            @Override
            public void hud(Frame frame) {
                hud.accept(frame);
            }

            // The other events are not asked of these tests.
            @Override public void tick() { }
            @Override public void text(int code) { }
            @Override public void pointer(float x, float y, int button, boolean press) { }
            @Override public void scroll(float x, float y, double amount) { }
            @Override public void captureScreen(Runnable renderer) { }
            @Override public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) { }
            @Override public void closed(ScreenKind screen) { }
            @Override public void resourcesReloaded() { }
        });
    }

    /** The game, opened on first use. */
    static synchronized OpenedMc1201 get() throws Exception {
        if (opened == null) opened = new OpenedMc1201();
        return opened;
    }

    /** Runs work on the client thread at its next frame and returns its result. */
    <T> T onClient(Callable<T> work) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        minecraft.execute(() -> {
            try {
                done.complete(work.call());
            } catch (Throwable failure) {
                done.completeExceptionally(failure);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    /** Waits until count more frames have run. */
    void frames(int count) throws InterruptedException {
        long until = frames.get() + count;
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (frames.get() < until) {
            if (System.nanoTime() > deadline) throw new IllegalStateException("the stand-in stopped running frames");
            Thread.sleep(2);
        }
    }

    /** The host the start builds for the stand-in: 1.20.1, vanilla, mojmap. */
    private record StandInHost(Class<?> clientClass, Instrumentation instrumentation, List<String> lines)
            implements Host {
        @Override
        public String releaseId() {
            return "1.20.1";
        }

        @Override
        public String loader() {
            return "vanilla";
        }

        @Override
        public String namespace() {
            return "mojmap";
        }

        @Override
        public void log(String message) {
            lines.add(message);
        }

        @Override
        public void log(String message, Throwable failure) {
            lines.add(message + ": " + failure);
        }
    }
}
