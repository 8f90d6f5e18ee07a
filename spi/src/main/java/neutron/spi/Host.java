/*
 * What the start tells an adapter about the game it runs in: the release id the game reports, the
 * mod loader that started it ("vanilla", "fabric", "quilt", "forge" or "neoforge"), the namespace
 * its runtime names are in, its client class, the Instrumentation the hooks are installed through,
 * and a log.
 */
package neutron.spi;

import java.lang.instrument.Instrumentation;

/** The running game, as the start found it. */
public interface Host {

    /** The release the game reports, such as "26.2" or "1.21.4". */
    String releaseId();

    /** The mod loader: "vanilla", "fabric", "quilt", "forge" or "neoforge". */
    String loader();

    /** The namespace of the runtime's class and member names, such as "mojmap". */
    String namespace();

    /** The game's client class; its class loader is the game's. */
    Class<?> clientClass();

    /** The Instrumentation hooks are installed through. */
    Instrumentation instrumentation();

    /** Logs a line. */
    void log(String message);

    /** Logs a line with the failure that caused it. */
    void log(String message, Throwable failure);
}
