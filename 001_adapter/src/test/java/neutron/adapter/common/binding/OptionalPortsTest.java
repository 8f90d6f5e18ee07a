/*
 * Checks OptionalPorts as the release games use it: a port whose factory throws (a symbol the
 * game lacks) is handed to that port's callback once and stays absent without its factory running
 * again, while the other bound ports are still made, each once; a type never bound is absent.
 */
package neutron.adapter.common.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import neutron.spi.UnresolvedSymbolException;

class OptionalPortsTest {

    interface BrokenPort {}

    interface WorkingPort {}

    interface UnboundPort {}

    @Test
    void failingFactoryIsLoggedAndStaysAbsentWhileOthersAreOffered() {
        OptionalPorts ports = new OptionalPorts();
        List<RuntimeException> logged = new ArrayList<>();
        AtomicInteger brokenRuns = new AtomicInteger();
        AtomicInteger workingRuns = new AtomicInteger();
        UnresolvedSymbolException missing = new UnresolvedSymbolException(
                "net/minecraft/client/Minecraft#missing()V", "26.2", "official");
        ports.bind(BrokenPort.class, () -> {
            brokenRuns.incrementAndGet();
            throw missing;
        }, logged::add);
        ports.bind(WorkingPort.class, () -> {
            workingRuns.incrementAndGet();
            return new WorkingPort() {};
        }, error -> logged.add(new IllegalStateException("working port reported", error)));

        assertTrue(ports.feature(BrokenPort.class).isEmpty());
        assertTrue(ports.feature(BrokenPort.class).isEmpty());
        assertEquals(List.of(missing), logged);
        assertEquals(1, brokenRuns.get());

        WorkingPort port = ports.feature(WorkingPort.class).orElseThrow();
        assertSame(port, ports.feature(WorkingPort.class).orElseThrow());
        assertEquals(1, workingRuns.get());
        assertTrue(ports.feature(UnboundPort.class).isEmpty());
        assertEquals(List.of(missing), logged);
    }
}
