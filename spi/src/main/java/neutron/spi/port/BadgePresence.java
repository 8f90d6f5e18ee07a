/*
 * Badge glyphs on player names in the tab list and above heads. The caller configures where
 * badges show and supplies the Lookup that answers, per world generation and player id, which
 * badge, which cosmetics and which emote pose a player has.
 */
package neutron.spi.port;

import java.util.Map;
import java.util.UUID;

/** Badges painted beside player names. */
public interface BadgePresence {

    /** Sets the source of badges, cosmetics and poses; null shows none. */
    void setLookup(Lookup lookup);

    /**
     * Applies one whole configuration: the tab and head surfaces, Nick Hider (no badges while on),
     * whether the local player's own badge shows, the badge style, and whether the local id is
     * broadcast to the badge accounts.
     */
    void configure(boolean tab, boolean head, boolean nickHider, boolean showOwn, String style,
            boolean broadcast);

    /** The local player's id. */
    UUID localId();

    /**
     * Answers for one player in one world generation; the generation changes whenever the world
     * or connection does, so answers for an earlier one can be told apart.
     */
    interface Lookup {

        /** The player's badge, or null for none. */
        String badge(long world, UUID id, boolean showOwn);

        /** The player's selected cosmetics, slot to cosmetic id. */
        Map<String, String> cosmetics(long world, UUID id);

        /** The pose of the emote the player is playing, or null. */
        LocalEmotes.Pose emotePose(long world, UUID id);
    }
}
