/*
 * A release stand-in opened in the test JVM as Boot opens it, for the tests of a mod loader's
 * stand-in, which share it through this module's test jar: the client is made and runs its frames
 * on a "Render thread", the AdapterFactory services are asked in turn with MojmapNames over the
 * client's class loader (Fabric's and Quilt's factories open their own names) until one accepts a
 * host of the given release, loader and namespace, and the adapter's hooks are installed through
 * the Instrumentation Byte Buddy's agent attaches, with SessionEvents that record the screen draws
 * they deliver. One a test JVM; it stays open until the JVM exits.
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
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.bytebuddy.agent.ByteBuddyAgent;
import neutron.spi.AdapterFactory;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;
import neutron.spi.VersionAdapter;

/** A stand-in client with its adapter open under a loader and its hooks installed. */
public final class OpenedStandIn<T extends Executor> {
    /** The stand-in client; its state is what the adapter reads. */
    public final T client;
    /** The open adapter. */
    public final VersionAdapter adapter;
    /** The lines the adapter logged through its host, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The screen draws the hooks delivered, "KIND at X,Y" each. */
    public final List<String> screens = new CopyOnWriteArrayList<>();

    /** Makes the client with make, runs frame on it every 5 ms, and opens its adapter. */
    public OpenedStandIn(String release, String loader, String namespace, Supplier<T> make, Consumer<T> frame)
            throws Exception {
        Instrumentation inst = ByteBuddyAgent.install();
        CompletableFuture<T> made = new CompletableFuture<>();
        Thread render = new Thread(() -> {
            T game = make.get();
            made.complete(game);
            while (true) {
                try {
                    frame.accept(game);
                    Thread.sleep(5);
                } catch (RuntimeException failure) {
                    failure.printStackTrace();
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }, "Render thread");
        render.setDaemon(true);
        render.start();
        client = made.get(30, TimeUnit.SECONDS);
        Host host = new LoaderHost(release, loader, namespace, client.getClass(), inst, log);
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
        adapter.hooks().install(new ScreenDraws(screens));
    }

    /** The port the adapter offers for type; fails with the adapter's log when it offers none. */
    public <P> P port(Class<P> type) {
        return adapter.feature(type).orElseThrow(() -> new AssertionError(
                type.getSimpleName() + " is not offered; the adapter logged:\n" + String.join("\n", log)));
    }

    /** Runs work on the client thread at its next frame and returns its result. */
    public <R> R onClient(Callable<R> work) throws Exception {
        CompletableFuture<R> done = new CompletableFuture<>();
        client.execute(() -> {
            try {
                done.complete(work.call());
            } catch (Throwable failure) {
                done.completeExceptionally(failure);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    /** The host the start would build: the release, loader and namespace given. */
    private record LoaderHost(String releaseId, String loader, String namespace, Class<?> clientClass,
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

    /** Records the screen draws; the other events are dropped. */
    private record ScreenDraws(List<String> screens) implements SessionEvents {
        @Override
        public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) {
            screens.add(kind + " at " + (int) mouseX + "," + (int) mouseY);
        }

        @Override
        public void tick() {
        }

        @Override
        public void key(int binding, boolean press, boolean alt) {
        }

        @Override
        public void text(int code) {
        }

        @Override
        public void pointer(float x, float y, int button, boolean press) {
        }

        @Override
        public void scroll(float x, float y, double amount) {
        }

        @Override
        public void captureScreen(Runnable renderer) {
        }

        @Override
        public void hud(Frame frame) {
        }

        @Override
        public void closed(ScreenKind screen) {
        }

        @Override
        public void resourcesReloaded() {
        }
    }
}
