/*
 * Filters Hypixel system chat messages.
 */
package neutron.spi.port;

import java.util.function.Predicate;

/** Hypixel system chat filter. */
public interface HypixelMessages {

    /** Hides the system messages whose text the filter accepts; null hides none. */
    void filter(Predicate<String> filter);
}
