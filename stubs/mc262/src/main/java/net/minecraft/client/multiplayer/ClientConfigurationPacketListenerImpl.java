/*
 * Stand-in of the game's configuration listener: it keeps the feature flags and the registries the
 * server sends (a registry sent again replaces the one before), and when configuration finishes it
 * moves the connection to play with a play listener over them.
 */
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.minecraft.network.protocol.configuration.ClientboundUpdateEnabledFeaturesPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

/** Stand-in: the configuration listener. */
public class ClientConfigurationPacketListenerImpl extends ClientCommonPacketListenerImpl {
    private final CommonListenerCookie cookie;
    private final Map<ResourceKey<?>, MappedRegistry<?>> registries = new LinkedHashMap<>();
    private FeatureFlagSet enabledFeatures;

    public ClientConfigurationPacketListenerImpl(Minecraft minecraft, Connection connection, CommonListenerCookie cookie) {
        super(minecraft, connection, cookie);
        this.cookie = cookie;
        enabledFeatures = cookie.enabledFeatures();
        cookie.receivedRegistries().registries()
                .forEach(entry -> registries.put(entry.key(), (MappedRegistry<?>) entry.value()));
    }

    public void handleEnabledFeatures(ClientboundUpdateEnabledFeaturesPacket packet) {
        enabledFeatures = new FeatureFlagSet(packet.features());
    }

    public void handleRegistryData(ClientboundRegistryDataPacket packet) {
        MappedRegistry<RegistrySynchronization.PackedRegistryEntry> registry = new MappedRegistry<>(packet.registry());
        packet.entries().forEach(entry -> registry.register(ResourceKey.create(packet.registry(), entry.id()), entry));
        registries.put(packet.registry(), registry);
    }

    public void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet) {
        var next = new CommonListenerCookie(cookie.levelLoadTracker(), cookie.localGameProfile(), telemetryManager,
                new RegistryAccess.ImmutableRegistryAccess(List.copyOf(registries.values())), enabledFeatures,
                cookie.serverBrand(), cookie.serverData(), cookie.postDisconnectScreen(), cookie.serverCookies(),
                cookie.chatState(), cookie.customReportDetails(), cookie.serverLinks(), cookie.seenPlayers(),
                cookie.seenInsecureChatWarning());
        connection.setupInboundProtocol(GameProtocols.CLIENTBOUND, new ClientPacketListener(minecraft, connection, next));
        // Nothing is sent to acknowledge the finish in this stub, unlike the game, which sends the
        // server a finish-configuration packet while it switches the connection to play.
        connection.setupOutboundProtocol(GameProtocols.SERVERBOUND);
    }
}
