/*
 * Finds the 1.21.11 factory through its service registration and opens it on a host of the
 * release before, 1.21.10. The open must end in IllegalArgumentException before anything is
 * resolved, so the resolver and the host's client class are never asked for.
 */
package neutron.adapter.mc12111;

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

class Mc12111FactoryTest {
    /** Every resolver call and client class request, in order. */
    private final List<String> asked = new ArrayList<>();

    @Test
    void refusesAnotherReleaseBeforeBinding() {
        var resolver = (NameResolver) Proxy.newProxyInstance(NameResolver.class.getClassLoader(),
                new Class<?>[] {NameResolver.class}, (proxy, method, args) -> {
                    asked.add("resolver." + method.getName());
                    throw new AssertionError("resolver asked for " + method.getName());
                });
        var host = new Host() {
            public String releaseId() { return "1.21.10"; }
            public String loader() { return "vanilla"; }
            public String namespace() { return "mojmap"; }
            public Class<?> clientClass() {
                asked.add("host.clientClass");
                throw new AssertionError("client class asked for");
            }
            public Instrumentation instrumentation() { return null; }
            public void log(String message) {}
            public void log(String message, Throwable failure) {}
        };
        var factory = ServiceLoader.load(AdapterFactory.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(Mc12111Factory.class::isInstance)
                .findFirst().orElseThrow();

        var failure = assertThrows(IllegalArgumentException.class, () -> factory.open(host, resolver));
        assertEquals("Unexpected release 1.21.10", failure.getMessage());
        assertEquals(List.of(), asked);
    }
}
