/*
 * Game frame capture on the 26.2 stand-in: a requested frame is read from the main render target
 * after the GUI is drawn, with what was drawn through localOnly left out and every other GUI draw
 * (the HUD's square, a fill of the frame) kept.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import neutron.spi.port.GameFrameCapture;
import neutron.spi.port.ReplayFrameCapture;
import org.junit.jupiter.api.Test;

class FrameCaptureTest {

    @Test
    void capturesTheFrameWithoutItsLocalOnlyDraws() throws Exception {
        StandInGame game = StandInGame.get();
        GameFrameCapture capture = game.port(GameFrameCapture.class);
        AtomicBoolean drawn = new AtomicBoolean();
        CompletableFuture<ReplayFrameCapture.Pixels> requested = game.onClient(() -> {
            var frame = capture.captureGameFrame();
            var graphics = new GuiGraphicsExtractor(game.minecraft.gameRenderer.guiRenderState());
            graphics.fill(50, 50, 60, 60, 0xFF0000FF);
            capture.localOnly(() -> {
                graphics.fill(100, 100, 120, 120, 0xFFFF0000);
                drawn.set(true);
            });
            return frame;
        });
        try {
            ReplayFrameCapture.Pixels pixels = requested.get(30, TimeUnit.SECONDS);
            var target = game.minecraft.gameRenderer.mainRenderTarget();
            int scale = game.minecraft.getWindow().getGuiScale();
            assertTrue(drawn.get());
            assertEquals(target.width, pixels.width());
            assertEquals(target.height, pixels.height());
            assertEquals(0xFFFFFFFF, pixels.argb()[5 * scale * pixels.width() + 5 * scale], "the HUD's square");
            assertEquals(0xFF0000FF, pixels.argb()[55 * scale * pixels.width() + 55 * scale], "a shared fill");
            assertEquals(0xFF000000, pixels.argb()[110 * scale * pixels.width() + 110 * scale],
                    "the local-only fill is left out");
        } finally {
            game.onClient(() -> {
                capture.releaseGameFrames();
                return null;
            });
        }
    }
}
