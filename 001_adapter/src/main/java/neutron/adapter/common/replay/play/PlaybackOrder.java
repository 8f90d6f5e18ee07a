/*
 * The protocol order a replay must follow. A recording made on protocol 763 starts in PLAY; every
 * later protocol starts in CONFIGURATION, where registry and configuration data arrive until FINISH
 * moves the connection to PLAY. There the JOIN packet comes first, and only after it may world
 * packets and a RECONFIGURE (back to CONFIGURATION, awaiting a new join) follow. SKIP packets never
 * reach the client and are allowed anywhere. requirePhase checks a frame's recorded phase against
 * the connection's, and decoded checks and applies each decoded packet's event before the packet
 * is handled, so an event out of order fails with IOException and leaves the state unchanged.
 */
package neutron.adapter.common.replay.play;

import java.io.IOException;

import neutron.spi.port.ReplayPlayback;

/** Which replay phase the connection is in and whether the PLAY join has happened. */
final class PlaybackOrder {

    /** What a decoded packet does to the replayed client, as PacketPolicy classifies it. */
    enum Event {
        /** Registry data of the configuration phase, staged until FINISH. */
        REGISTRY,
        /** Other configuration data (tags, feature flags, known packs), staged until FINISH. */
        CONFIG_DATA,
        /** The end of the configuration phase: the connection moves to PLAY. */
        FINISH,
        /** The PLAY login packet that creates the client's level and player. */
        JOIN,
        /** The start of a new configuration phase from PLAY. */
        RECONFIGURE,
        /** Any other PLAY packet, which changes the replayed world. */
        WORLD,
        /** A packet that must not reach the client (keep-alive, disconnect, transfer, ...). */
        SKIP
    }

    /** True from the JOIN until a RECONFIGURE. */
    boolean joined;
    private ReplayPlayback.Phase phase;

    PlaybackOrder(int protocol) {
        phase = protocol == 763 ? ReplayPlayback.Phase.PLAY : ReplayPlayback.Phase.CONFIGURATION;
    }

    /** Fails unless the frame was recorded in the phase the connection is in now. */
    void requirePhase(ReplayPlayback.Phase recorded) throws IOException {
        if (recorded != phase) {
            throw new IOException("Replay frame of phase " + recorded + " during " + phase);
        }
    }

    /** Checks that the event may come now, then moves the phase and join state on. */
    void decoded(Event event) throws IOException {
        boolean configuration = phase == ReplayPlayback.Phase.CONFIGURATION;
        boolean allowed = switch (event) {
            case SKIP -> true;
            case REGISTRY, CONFIG_DATA, FINISH -> configuration;
            case JOIN -> !configuration;
            case WORLD, RECONFIGURE -> !configuration && joined;
        };
        if (!allowed) {
            throw new IOException("Replay event " + event + " out of order in " + phase
                    + (joined ? " after join" : ""));
        }
        switch (event) {
            case FINISH -> phase = ReplayPlayback.Phase.PLAY;
            case JOIN -> joined = true;
            case RECONFIGURE -> {
                phase = ReplayPlayback.Phase.CONFIGURATION;
                joined = false;
            }
            default -> { }
        }
    }
}
