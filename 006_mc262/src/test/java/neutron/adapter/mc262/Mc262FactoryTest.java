/*
 * Finds the 26.2–26.4 factory through its service registration and opens it on hosts it must
 * refuse: release 26.5, and 26.2 under Forge in a namespace other than mojmap. Each open must end
 * in IllegalArgumentException before anything is resolved, so the resolver and the host's client
 * class are never asked for.
 */
package neutron.adapter.mc262;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import neutron.spi.AdapterFactory;
import neutron.spi.Host;
import neutron.spi.NameResolver;

class Mc262FactoryTest {
    /** Every resolver call and client class request, in order. */
    private final List<String> asked = new ArrayList<>();

    private final NameResolver resolver = (NameResolver) Proxy.newProxyInstance(
            NameResolver.class.getClassLoader(), new Class<?>[] {NameResolver.class},
            (proxy, method, args) -> {
                asked.add("resolver." + method.getName());
                throw new AssertionError("resolver asked for " + method.getName());
            });

    private Host host(String release, String loader, String namespace) {
        return new Host() {
            public String releaseId() { return release; }
            public String loader() { return loader; }
            public String namespace() { return namespace; }
            public Class<?> clientClass() {
                asked.add("host.clientClass");
                throw new AssertionError("client class asked for");
            }
            public Instrumentation instrumentation() { return null; }
            public void log(String message) {}
            public void log(String message, Throwable failure) {}
        };
    }

    private AdapterFactory factory() {
        var found = ServiceLoader.load(AdapterFactory.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(Mc262Factory.class::isInstance)
                .toList();
        assertEquals(1, found.size(), "registered Mc262Factory");
        return found.get(0);
    }

    @Test
    void refusesALaterReleaseBeforeBinding() {
        var failure = assertThrows(IllegalArgumentException.class,
                () -> factory().open(host("26.5", "vanilla", "mojmap"), resolver));
        assertEquals("Unexpected release 26.5", failure.getMessage());
        assertEquals(List.of(), asked);
    }

    @Test
    void refusesForgeOutsideMojmapBeforeBinding() {
        var failure = assertThrows(IllegalArgumentException.class,
                () -> factory().open(host("26.2", "forge", "srg"), resolver));
        assertEquals("Unexpected forge namespace srg", failure.getMessage());
        assertEquals(List.of(), asked);
    }
}
