/*
 * Where the Hypixel API is, one setting for every client that asks it: the system property
 * neutron.hypixelApi, by default the API's own address. A stand-in of its player endpoint on this
 * machine takes that place in runs and tests.
 */
package neutron.core.net;

import java.net.URI;
import java.util.UUID;

/** The Hypixel API's address. */
public final class HypixelApi {
    private HypixelApi() {
    }

    /** The v2 player endpoint for id. */
    public static URI player(UUID id) {
        return URI.create(System.getProperty("neutron.hypixelApi", "https://api.hypixel.net") + "/v2/player?uuid=" + id);
    }
}
