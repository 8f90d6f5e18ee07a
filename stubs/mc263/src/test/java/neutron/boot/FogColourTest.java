/*
 * The world colour and weather style ports of 26.3 on the stand-in, through the adapter opened in
 * the test JVM: on 26.3 the fog of the open air gives its base colour as a vector, and the fog
 * colour the fog renderer makes from it takes the published fog colour and the policy's rain and
 * thunder strengths, until both are unset.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogRenderer;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

class FogColourTest {

    @Test
    void thePublishedFogColourAndWeatherStrengthsReachTheFogColour() throws Exception {
        StandInGame game = StandInGame.get();
        WorldColorAccess colors = game.port(WorldColorAccess.class);
        WeatherStyleAccess weather = game.port(WeatherStyleAccess.class);
        ClientLevel level = (ClientLevel) PlayerWorld.enter(game).level();
        level.rainLevel = 1F;
        level.thunderLevel = 1F;
        Camera camera = new Camera(game.minecraft);
        try {
            colors.colors(-1, 0x336699);
            weather.weather(new WeatherStyleAccess.Policy() {
                public double strength(boolean thunder) {
                    return 0;
                }

                public String mode() {
                    return "Rain";
                }

                public int tint() {
                    return 0xFFFFFF;
                }
            });
            game.frames(2);
            assertEquals(new Vector4f(0.2F, 0.4F, 0.6F, 1F), fogColour(camera, level));
        } finally {
            colors.colors(-1, -1);
            weather.weather(null);
        }
        // The stand-in's fog colour 0xC0D8FF, dimmed by half for the rain and again for the thunder.
        assertEquals(new Vector4f(0x30 / 255F, 0x36 / 255F, 0x40 / 255F, 1F), fogColour(camera, level));
    }

    private static Vector4f fogColour(Camera camera, ClientLevel level) {
        return new FogRenderer().setupFog(camera, 8, DeltaTracker.ONE, 0F, level).color;
    }
}
