/*
 * The tab list's Hypixel stats on the 26.2 stand-in: HypixelTabStats.fetch, through the adapter
 * opened by the shared StandInGame, asks the Hypixel API where the neutron.hypixelApi setting
 * points, here a stand-in of its player endpoint (stubs/hypixel) started with a key and one
 * player's record. The right key gets that record; a wrong one gets the API's refusal.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.UUID;

import neutron.spi.port.HypixelTabStats;
import neutron.standin.hypixel.PlayerEndpoint;
import org.junit.jupiter.api.Test;

class HypixelTabStatsTest {
    @Test
    void fetchGetsThePlayersRecordWithTheKeyAndTheRefusalWithoutIt() throws Exception {
        HypixelTabStats stats = StandInGame.get().port(HypixelTabStats.class);
        UUID player = UUID.nameUUIDFromBytes("Alex".getBytes());
        try (PlayerEndpoint api = PlayerEndpoint.start(0, "stand-in-key", Map.of(player, 2500000L))) {
            System.setProperty("neutron.hypixelApi", api.address());
            assertEquals(new HypixelTabStats.Response(200, "{\"success\":true,\"player\":{\"uuid\":\""
                    + player.toString().replace("-", "") + "\",\"networkExp\":2500000}}"), stats.fetch(player, "stand-in-key"));
            assertEquals(403, stats.fetch(player, "another-key").status());
        } finally {
            System.clearProperty("neutron.hypixelApi");
        }
    }
}
