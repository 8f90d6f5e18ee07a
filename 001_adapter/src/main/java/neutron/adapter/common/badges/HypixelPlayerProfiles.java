/*
 * Reads one player's record from the Hypixel API for the tab stats: a GET of the v2 player
 * endpoint for the id (at the address of the neutron.hypixelApi setting), authorised by the user's
 * API key in the API-Key header. Any status comes back with its body, so the caller tells a bad key
 * or a rate limit apart; a network failure comes out as UncheckedIOException.
 */
package neutron.adapter.common.badges;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import neutron.core.net.HypixelApi;
import neutron.spi.port.HypixelTabStats;

/** Fetches Hypixel player records. */
final class HypixelPlayerProfiles {
	private HypixelPlayerProfiles() {}

	static HypixelTabStats.Response fetch(UUID id, String key) {
		HttpResponse<String> response = TierProfiles.get(HttpRequest.newBuilder(HypixelApi.player(id)).header("API-Key", key));
		return new HypixelTabStats.Response(response.statusCode(), response.body());
	}
}
