/*
 * Sorts decoded replay packets into PlaybackOrder events by their class. Packets that would act on
 * the connection rather than the world (keep-alive, ping, disconnect, resource packs, cookies,
 * transfer) are SKIP in both phases; a skip class the release does not have is left out. In the
 * configuration phase registry data, the finish packet and a short list of configuration data
 * (feature flags, tags, known packs) are kept and everything else is skipped; in PLAY the login
 * packet is JOIN, the start of configuration RECONFIGURE and every other packet WORLD. Protocol 763
 * has no configuration phase and keeps its connection packets in the game package.
 */
package neutron.adapter.common.replay.play;

import java.util.ArrayList;
import java.util.List;

import neutron.spi.UnresolvedSymbolException;

/** Classifies replay packets for playback. */
final class PacketPolicy {
    private static final String PROTOCOL = "net/minecraft/network/protocol/";
    private static final String CONFIG = PROTOCOL + "configuration/";
    private static final String COMMON = PROTOCOL + "common/";
    private static final String GAME = PROTOCOL + "game/";

    /** The bundle type; its members are classified one by one. */
    final Class<?> bundle;
    private final Class<?> join, reconfigure, registry, finish;
    private final List<Class<?>> skip = new ArrayList<>(), configuration = new ArrayList<>();

    PacketPolicy(ReplayBindings bindings, int protocol) throws ReflectiveOperationException {
        bundle = bindings.type(PROTOCOL + "BundlePacket");
        join = bindings.type(GAME + "ClientboundLoginPacket");
        boolean legacy = protocol == 763;
        reconfigure = legacy ? null : bindings.type(GAME + "ClientboundStartConfigurationPacket");
        registry = legacy ? null : bindings.type(CONFIG + "ClientboundRegistryDataPacket");
        finish = legacy ? null : bindings.type(CONFIG + "ClientboundFinishConfigurationPacket");
        String[] skipped = legacy
                ? new String[]{GAME + "ClientboundKeepAlivePacket", GAME + "ClientboundPingPacket",
                        GAME + "ClientboundDisconnectPacket", GAME + "ClientboundResourcePackPacket"}
                : new String[]{COMMON + "ClientboundKeepAlivePacket", COMMON + "ClientboundPingPacket",
                        COMMON + "ClientboundDisconnectPacket", COMMON + "ClientboundResourcePackPushPacket",
                        COMMON + "ClientboundResourcePackPopPacket", COMMON + "ClientboundStoreCookiePacket",
                        PROTOCOL + "cookie/ClientboundCookieRequestPacket", COMMON + "ClientboundTransferPacket"};
        for (String name : skipped) optional(bindings, name, skip);
        if (!legacy) {
            configuration.add(bindings.type(CONFIG + "ClientboundUpdateEnabledFeaturesPacket"));
            configuration.add(bindings.type(COMMON + "ClientboundUpdateTagsPacket"));
            configuration.add(bindings.type(CONFIG + "ClientboundSelectKnownPacks"));
        }
    }

    private static void optional(ReplayBindings bindings, String name, List<Class<?>> into) {
        try {
            into.add(bindings.type(name));
        } catch (ClassNotFoundException | UnresolvedSymbolException absent) {
            // This release has no such packet, so there is nothing to skip.
        }
    }

    /** The event of one decoded (non-bundle) packet recorded in the given phase. */
    PlaybackOrder.Event classify(Object packet, boolean configurationPhase) {
        if (any(skip, packet)) return PlaybackOrder.Event.SKIP;
        if (configurationPhase) {
            if (registry.isInstance(packet)) return PlaybackOrder.Event.REGISTRY;
            if (finish.isInstance(packet)) return PlaybackOrder.Event.FINISH;
            return any(configuration, packet) ? PlaybackOrder.Event.CONFIG_DATA : PlaybackOrder.Event.SKIP;
        }
        if (join.isInstance(packet)) return PlaybackOrder.Event.JOIN;
        if (reconfigure != null && reconfigure.isInstance(packet)) return PlaybackOrder.Event.RECONFIGURE;
        return PlaybackOrder.Event.WORLD;
    }

    private static boolean any(List<Class<?>> types, Object packet) {
        for (Class<?> type : types) {
            if (type.isInstance(packet)) return true;
        }
        return false;
    }
}
