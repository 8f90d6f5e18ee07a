/*
 * Opens the 1.20.1 factory on a host of the release after, 1.20.2: the open must end in
 * IllegalArgumentException before anything is resolved, so the resolver and the host's client
 * class are never asked for. The factory's default constructor finds its backends through the
 * BackendFactory service, and the ServiceLoader finds exactly the registered assembly.
 */
package neutron.adapter.mc1201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import neutron.adapter.mc1201.hooks.Mc1201Backends;
import neutron.spi.Host;
import neutron.spi.NameResolver;

class Mc1201FactoryTest {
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
            public String releaseId() { return "1.20.2"; }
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

        var failure = assertThrows(IllegalArgumentException.class, () -> new Mc1201Factory().open(host, resolver));
        assertEquals("Unexpected release 1.20.2", failure.getMessage());
        assertEquals(List.of(), asked);
    }

    @Test
    void findsTheBackendAssembly() {
        var found = ServiceLoader.load(Mc1201Factory.BackendFactory.class, Mc1201Factory.class.getClassLoader())
                .stream().map(ServiceLoader.Provider::get).toList();
        assertEquals(1, found.size());
        assertEquals(Mc1201Backends.Assembly.class, found.get(0).getClass());
    }
}
