/*
 * Tier display: a Decoration appends a tier suffix to tab list and head names, and fetch reads a
 * tier profile.
 */
package neutron.spi.port;

import java.net.URI;
import java.util.UUID;

/** Tier suffixes on names. */
public interface TierDisplayAccess {

    /** Sets the decoration; null removes the suffixes. */
    void decorate(Decoration decoration);

    /** Fetches the tier profile at the address. */
    String fetch(URI profile);

    /** Gives the suffix for a player's name. */
    @FunctionalInterface
    interface Decoration {

        /** The suffix for the player on the tab list (tab) or above the head, or null for none. */
        String suffix(UUID player, boolean tab, boolean visible);
    }
}
