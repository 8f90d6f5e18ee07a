/*
 * A snapshot of the current world written as the packets a server sends on join: the login
 * packet and registry data go to their own Sink calls, every other packet to frame.
 */
package neutron.spi.port;

/** World snapshot for a replay recording. */
public interface ReplayWorldSnapshot {

    /** Receives the snapshot's packets. */
    interface Sink extends ReplayPacketTap.Sink {

        /** Records the login success packet. */
        void login(Object channel, Object input);

        /** Records one registry data packet of the configuration phase. */
        void registry(Object channel, Object input);
    }
}
