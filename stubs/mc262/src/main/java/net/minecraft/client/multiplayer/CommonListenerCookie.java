/*
 * Stand-in of the game's state handed from one packet listener of a connection to the next.
 */
package net.minecraft.client.multiplayer;

import java.util.Map;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.telemetry.WorldSessionTelemetryManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ServerLinks;
import net.minecraft.world.flag.FeatureFlagSet;

/** Stand-in: listener state. */
public record CommonListenerCookie(LevelLoadTracker levelLoadTracker, GameProfile localGameProfile,
        WorldSessionTelemetryManager telemetryManager, RegistryAccess.Frozen receivedRegistries,
        FeatureFlagSet enabledFeatures, String serverBrand, ServerData serverData, Screen postDisconnectScreen,
        Map<?, ?> serverCookies, ChatComponent.State chatState, Map<?, ?> customReportDetails,
        ServerLinks serverLinks, Map<?, ?> seenPlayers, boolean seenInsecureChatWarning) {
}
