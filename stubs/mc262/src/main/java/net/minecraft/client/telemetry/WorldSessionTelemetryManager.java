/*
 * Stand-in of the game's telemetry of one world session: the session's id (26.1 keeps none).
 */
package net.minecraft.client.telemetry;

import java.time.Duration;
import java.util.UUID;

/** Stand-in: world session telemetry. */
public class WorldSessionTelemetryManager {
    private final TelemetryEventSender sender;
    private final UUID worldSessionId;

    /** 26.1: without a session id. */
    public WorldSessionTelemetryManager(TelemetryEventSender sender, boolean newWorld, Duration worldLoadDuration,
            String minigameName) {
        this(sender, newWorld, worldLoadDuration, minigameName, null);
    }

    public WorldSessionTelemetryManager(TelemetryEventSender sender, boolean newWorld, Duration worldLoadDuration,
            String minigameName, UUID worldSessionId) {
        this.sender = sender;
        this.worldSessionId = worldSessionId;
    }
}
