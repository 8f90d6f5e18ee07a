/*
 * Playtime of the current world or server; waypoints are offered only while it is present.
 */
package neutron.spi.port;

/** Playtime. */
public interface PlaytimeAccess {

    /** Whether a world is being played: a level and a local player exist. */
    boolean playing();

    /** The address of the multiplayer server being played on, or null (singleplayer, no world). */
    String server();
}
