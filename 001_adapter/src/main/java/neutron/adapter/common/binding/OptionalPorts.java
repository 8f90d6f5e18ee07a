/*
 * The registry of a game's optional ports. bind records a factory under the port interface it
 * serves; nothing is built then. The first feature query for that exact interface runs the
 * factory: its port is kept and returned from then on, or, when the factory throws, the failure
 * goes to the callback given with it (which logs it) and the port stays absent for good. A type
 * that was never bound is absent.
 */
package neutron.adapter.common.binding;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Port interface to a lazily made port, each made at most once. */
public final class OptionalPorts {

    private record Factory(Supplier<?> make, Consumer<? super RuntimeException> unavailable) {}

    private final Map<Class<?>, Factory> factories = new HashMap<>();
    private final Map<Class<?>, Optional<?>> made = new HashMap<>();

    /** Registers the factory of the port serving type, replacing an earlier one not yet made. */
    public synchronized <T> void bind(Class<T> type, Supplier<? extends T> factory,
            Consumer<? super RuntimeException> unavailable) {
        factories.put(type, new Factory(factory, unavailable));
    }

    /** The port serving exactly type, made on the first query. */
    public synchronized <T> Optional<T> feature(Class<T> type) {
        Optional<?> port = made.get(type);
        if (port == null) {
            Factory factory = factories.remove(type);
            if (factory == null) return Optional.empty();
            try {
                port = Optional.ofNullable(factory.make.get());
            } catch (RuntimeException failure) {
                factory.unavailable.accept(failure);
                port = Optional.empty();
            }
            made.put(type, port);
        }
        return port.map(type::cast);
    }
}
