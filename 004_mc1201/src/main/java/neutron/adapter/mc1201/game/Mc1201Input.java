/*
 * The 1.20.1 session's key bindings. It holds the ModernInput that the hooks feed with native key
 * and button events (events), and answers the caller's InputBackend from it: which bindings are
 * held, their names, and registrations in the game's Controls screen. The vanilla Controls
 * integration is enabled once, on the first registration; a failure there is logged, is not
 * retried, and makes that registration unsupported.
 */
package neutron.adapter.mc1201.game;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import neutron.adapter.common.input.ModernInput;
import neutron.spi.Host;
import neutron.spi.InputBackend;
import neutron.spi.NameResolver;

/** The caller's InputBackend over the session's ModernInput. */
public final class Mc1201Input implements InputBackend, AutoCloseable {
    private final Host host;
    private final NameResolver names;
    private final Mc1201Game game;
    private final ModernInput events;
    /** Set before the first attempt to enable the Controls integration, so it is made only once. */
    private boolean attempted;

    public Mc1201Input(Host host, NameResolver names, Mc1201Game game) throws ReflectiveOperationException {
        this.host = host;
        this.names = names;
        this.game = game;
        events = new ModernInput(host, names);
    }

    /** The ModernInput the hooks deliver native input to. */
    public ModernInput events() {
        return events;
    }

    @Override
    public boolean down(int binding) {
        return events.down(binding);
    }

    @Override
    public String displayName(int binding) {
        return events.displayName(binding);
    }

    @Override
    public AutoCloseable register(String name, int binding, IntSupplier get, IntConsumer set, Runnable change)
            throws Exception {
        if (!attempted) {
            attempted = true;
            try {
                events.enableControls(host, names, game.controlsInvalidator());
            } catch (Exception | LinkageError failure) {
                host.log("1.20.1 vanilla Controls unavailable", failure);
                throw new UnsupportedOperationException("Vanilla Controls unavailable", failure);
            }
        }
        return events.register(name, binding, get, set, change);
    }

    @Override
    public void close() throws Exception {
        events.close();
    }
}
