/*
 * The packet tap that records a session for replay. It writes each packet, encoded, to a Sink,
 * with the protocol phase it belongs to.
 */
package neutron.spi.port;

/** Packet tap for replay recording. */
public interface ReplayPacketTap {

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
