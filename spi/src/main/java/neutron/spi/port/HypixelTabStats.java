/*
 * Appends Hypixel stats suffixes to tab list names: a Decoration gives the suffix per player, and
 * fetch reads a player's stats from the Hypixel API with the user's key.
 */
package neutron.spi.port;

import java.util.UUID;

/** Hypixel stats in the tab list. */
public interface HypixelTabStats extends HypixelTabRows {

    /** Sets the decoration asked for each tab row, or null for none. */
    void decorate(Decoration decoration);

    /** Fetches the player's stats with the API key. */
    Response fetch(UUID id, String key);

    /** Suffixes tab names. */
    interface Decoration {

        /** The suffix for the row's profile id and name and its shown name, or null or "". */
        String suffix(UUID id, String name, String shown, boolean visible);
    }

    /** An API answer: the HTTP status and the body. */
    record Response(int status, String body) { }
}
