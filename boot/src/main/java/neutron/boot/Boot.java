/*
 * The start of the client inside a running game. For now this file holds only the exception that
 * a core's start throws while the game is not ready for it; the Java agent itself (premain and
 * agentmain, which load the bridge and start the adapter) is written into this class later.
 */
package neutron.boot;

/** Start of the client; for now only the not-ready signal a core's start throws. */
public final class Boot {
    private Boot() {
    }

    /**
     * Thrown by a core's start when the game is still loading (for example while Forge Mod Loader
     * has not finished), so the caller can retry the start later.
     */
    public static final class GameNotReadyException extends Exception {
        public GameNotReadyException(String message) {
            super(message);
        }
    }
}
