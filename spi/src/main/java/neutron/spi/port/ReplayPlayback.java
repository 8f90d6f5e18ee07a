/*
 * Replays a recorded session: open checks that the recording's release and protocol match the
 * running game, then feeds the recorded login and bootstrap frames until the join. The returned
 * Session takes the remaining frames, drives entity ticks and the view, and disconnects on close.
 */
package neutron.spi.port;

import java.util.Map;
import java.util.UUID;

/** Replay playback through an embedded connection. */
public interface ReplayPlayback {

    /**
     * Opens a session from a disconnected menu. prefix starts with the LOGIN frame and ends with
     * the PLAY join; properties are the recording's (registryEncoding among them), or null.
     */
    Session open(String recordedRelease, int recordedProtocol, Map<String, String> properties,
            Iterable<Frame> prefix) throws Exception;

    /** Protocol phases of a recorded frame. */
    enum Phase { LOGIN, CONFIGURATION, PLAY }

    /** One recorded packet: its phase, its encoded bytes, and whether it is registry data. */
    final class Frame {
        public final Phase phase;
        public final byte[] bytes;
        public final boolean registry;

        public Frame(Phase phase, byte[] bytes, boolean registry) {
            this.phase = phase;
            this.bytes = bytes;
            this.registry = registry;
        }
    }

    /** An open replay; close disconnects back to the menu it was opened from. */
    interface Session extends AutoCloseable {

        /** Feeds the next recorded frame. */
        void accept(Frame frame) throws Exception;

        /** Whether the session can run the level's entity ticks itself. */
        boolean ownEntityIterations() throws Exception;

        /** Runs one entity tick of the level; needs ownEntityIterations. */
        void tickEntities() throws Exception;

        /** Holds (paused) or releases the recorded source. */
        void sourceHeld(boolean held);

        /** Closes the level loading screen once the replay has joined. */
        void presentTimeline() throws Exception;

        /** The recorded players, by id, with their names. */
        Map<UUID, String> players() throws Exception;

        /** Follows the player; false when it is not present. */
        boolean spectate(UUID player) throws Exception;

        /** Hides or shows the game's HUD. */
        void hideVanillaHud(boolean hidden) throws Exception;

        /** Gives the view back to the game's own camera. */
        void restoreView() throws Exception;
    }
}
