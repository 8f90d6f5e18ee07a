/*
 * Sounds the local player hears, with their captions, for a subtitle overlay. While a listener is
 * set the vanilla subtitle overlay is shown to the game as on.
 */
package neutron.spi.port;

/** Heard sounds and their captions. */
public interface SubtitleFeed {

    /** Sets the listener; null stops the feed. */
    void setListener(Listener listener);

    /** The current level, or null. */
    Object world();

    /** The local player's yaw. */
    float yaw();

    /** The local player's x, y, z, or null without a player. */
    double[] position();

    /** Receives heard sounds on the client thread. */
    @FunctionalInterface
    interface Listener {

        /** A sound by identifier; caption is null without one, location null for sounds without a place. */
        void heard(String sound, String caption, double[] location);
    }
}
