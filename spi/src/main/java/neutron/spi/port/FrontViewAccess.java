/*
 * Snaps the camera to the front view while a key is held, when a world and a focused player are
 * present and no orbit holds the camera.
 */
package neutron.spi.port;

/** Front view while held. */
public interface FrontViewAccess {

    /** Shows the front view while held is true. */
    void front(boolean held);
}
