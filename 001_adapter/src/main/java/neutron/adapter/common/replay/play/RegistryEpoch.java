/*
 * Stages the registry and configuration data of one configuration phase until its FINISH packet,
 * then hands it to the client in the order it arrived. A recording may carry registry supplements
 * (full registry data written by the recorder, for registries whose recorded packets left entries
 * to the client's known packs); a supplement stands in for every recorded registry packet of the
 * same registry key, so restore leaves those recorded packets out. Staged bytes count against a
 * 128 MiB limit. restore empties the stage for the next configuration phase, even when handling
 * fails.
 */
package neutron.adapter.common.replay.play;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Registry and configuration data held back until the configuration phase finishes. */
final class RegistryEpoch {

    /** Hands one packet to the client. */
    @FunctionalInterface
    interface Handler {
        void handle(Object packet) throws Exception;
    }

    private static final long LIMIT = 128L * 1024 * 1024;
    private static final String KEY = "net/minecraft/network/protocol/configuration/"
            + "ClientboundRegistryDataPacket#registry()Lnet/minecraft/resources/ResourceKey;";

    private record Staged(Object packet, Object key, boolean supplement) { }

    private final ReplayBindings bindings;
    private final List<Staged> staged = new ArrayList<>();
    private final Set<Object> supplemented = new HashSet<>();
    private long bytes;

    /** Every protocol that stages at all (769 and later) keys registry data the same way. */
    RegistryEpoch(ReplayBindings bindings, int protocol) {
        this.bindings = bindings;
    }

    /**
     * Holds a packet: registry data (keyed by its registry) or other configuration data; supplement
     * marks a registry supplement frame. length is the frame's size in bytes.
     */
    void stage(Object packet, boolean registry, boolean supplement, int length)
            throws IOException, ReflectiveOperationException {
        bytes += length;
        if (bytes > LIMIT) throw new IOException("Replay configuration exceeds staging limit");
        Object key = registry ? bindings.call(KEY, packet) : null;
        if (supplement) supplemented.add(key);
        staged.add(new Staged(packet, key, supplement));
    }

    /** Hands the staged packets to handler in arrival order, supplements replacing recorded data. */
    void restore(Handler handler) throws Exception {
        try {
            for (Staged each : staged) {
                if (each.key != null && !each.supplement && supplemented.contains(each.key)) continue;
                handler.handle(each.packet);
            }
        } finally {
            staged.clear();
            supplemented.clear();
            bytes = 0;
        }
    }
}
