/*
 * Fabric events keep every listener registered on them for the life of the game; nothing can be
 * unregistered. The relay therefore registers, per event and callback method, one proxy of the
 * callback interface (defined in the game's class loader, which sees the Fabric API), and the
 * proxy forwards each call to the sinks currently bound to it. Sinks are bound under a token, and
 * clear(token) unbinds them, which leaves the proxy registered but inert. Events are held weakly:
 * the per-screen events go with their screens. invoke calls a reflected
 * method and lets only unchecked failures out, so it can be used inside lambdas.
 */
package neutron.adapter.common.loader.fabric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Callback proxies on Fabric events, with sinks that can be dropped. */
final class FabricRelay {
    private record Sink(Object token, Consumer<Object[]> sink) {}

    private final ClassLoader game;
    /**
     * The sinks of each registered proxy, by event and callback method. Fabric's events keep
     * identity equality, so the weak map keys them by identity.
     */
    private final Map<Object, Map<Method, List<Sink>>> routes = new WeakHashMap<>();

    FabricRelay(ClassLoader game) {
        this.game = game;
    }

    /**
     * Binds sink under token to calls of sam on event. The first bind for an event and method
     * makes the proxy and hands it to register, which registers it with the event; later binds
     * reuse that proxy.
     */
    void bind(Object event, Method sam, Object token, Consumer<Object[]> sink,
            Consumer<Object> register) {
        Objects.requireNonNull(token);
        Objects.requireNonNull(sink);
        List<Sink> bound = routes.getOrDefault(event, Map.of()).get(sam);
        if (bound != null) {
            bound.add(new Sink(token, sink));
            return;
        }
        var sinks = new CopyOnWriteArrayList<Sink>();
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.equals(sam)) {
                for (Sink each : sinks) each.sink.accept(args);
                return null;
            }
            // Object's methods, answered for the proxy itself.
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> "Neutron " + sam.getName() + " relay";
                default -> throw new UnsupportedOperationException(method.toString());
            };
        };
        Object proxy = Proxy.newProxyInstance(game, new Class<?>[] {sam.getDeclaringClass()},
                handler);
        // The sink is bound first, so the proxy delivers from its first call; the route is kept
        // only once registration succeeded, and a proxy whose registration failed stays inert.
        sinks.add(new Sink(token, sink));
        try {
            register.accept(proxy);
        } catch (RuntimeException | Error failure) {
            sinks.clear();
            throw failure;
        }
        routes.computeIfAbsent(event, ignored -> new HashMap<>()).put(sam, sinks);
    }

    /** Unbinds every sink bound under token. */
    void clear(Object token) {
        for (Map<Method, List<Sink>> methods : routes.values()) {
            for (List<Sink> sinks : methods.values()) sinks.removeIf(bound -> bound.token == token);
        }
    }

    /**
     * Invokes method on target. A failure inside the method comes out as itself when unchecked and
     * wrapped in IllegalStateException when checked; an inaccessible method gives
     * IllegalStateException.
     */
    static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            if (cause instanceof RuntimeException unchecked) throw unchecked;
            if (cause instanceof Error error) throw error;
            throw new IllegalStateException(method.toString(), cause);
        } catch (IllegalAccessException inaccessible) {
            throw new IllegalStateException(method.toString(), inaccessible);
        }
    }
}
