/*
 * Stand-in of the game's telemetry sender; the stand-in only has the one that sends nothing.
 */
package net.minecraft.client.telemetry;

/** Stand-in: a telemetry sender. */
public interface TelemetryEventSender {
    TelemetryEventSender DISABLED = event -> { };

    void send(String event);
}
