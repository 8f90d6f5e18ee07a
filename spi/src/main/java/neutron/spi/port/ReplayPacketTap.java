/*
 * The packet tap that records a session for replay. It writes each packet, encoded, to a Sink,
 * with the protocol phase it belongs to. record starts with a snapshot of the current world and
 * then follows one connection's channel (as ReplayCaptureSelection names it) until stop.
 */
package neutron.spi.port;

/** Packet tap for replay recording. */
public interface ReplayPacketTap {

    /**
     * On the client thread: writes the current world of channel to sink as the packets a server
     * sends on join, then every clientbound packet of channel as it arrives and the local player's
     * movement each tick, until stop or the channel closes. Replaces an earlier recording; throws
     * when the world is no longer channel's.
     */
    void record(Object channel, ReplayWorldSnapshot.Sink sink);

    /** Ends the recording; no frame reaches its sink after this returns. */
    void stop();

    /** Protocol phases a recorded frame belongs to. */
    enum Phase { CONFIGURATION, PLAY }

    /** Receives recorded packets. */
    interface Sink {

        /**
         * Takes the encoded packet buffer as input for the recording's decoder; the buffer is only
         * borrowed for the frame call that follows.
         */
        Object borrowDecoderInput(Object encoded);

        /** Records one packet of the phase on the channel; join marks the PLAY join packet. */
        void frame(Object channel, Phase phase, Object input, boolean join);
    }
}
