/*
 * Renders a wardrobe preview of a cape on the built-in mannequin (no player skin) seen from behind,
 * into the software image the preview hands its surface, and checks the pixels the cape must
 * cover, the mannequin around it and the empty background.
 */
package neutron.adapter.common.cosmetics.capes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import neutron.spi.port.CosmeticGeometry;
import neutron.spi.port.WardrobePreview;

class ModernWardrobePreviewTest {
    private static final int RED = 0xFFCC2020;

    @Test
    void capeCoversTheMannequinsBack() {
        BufferedImage[] drawn = new BufferedImage[1];
        float[] area = new float[3];
        ModernWardrobePreview preview = new ModernWardrobePreview(key -> null, (canvas, image, x, y, size) -> {
            drawn[0] = image;
            area[0] = x; area[1] = y; area[2] = size;
        });
        // Scale 2 is 112 canvas pixels and a 112-pixel raster, 2 raster pixels per model pixel,
        // centred on (100, 100); yaw 180 shows the back.
        preview.outfit(null, List.of(new Cape()), 100F, 100F, 2F, 180F);
        BufferedImage image = drawn[0];
        assertNotNull(image);
        assertEquals(112, image.getWidth());
        assertEquals(44F, area[0]);
        assertEquals(112F, area[2]);
        // The cape hangs from the neck (y -8) to the knees (y 8), 5 pixels either side: its
        // middle and corners are red, shaded by the light.
        for (int[] p : new int[][] { { 56, 56 }, { 56 - 9, 56 - 15 }, { 56 + 9, 56 + 15 } }) {
            int argb = image.getRGB(p[0], p[1]);
            assertEquals(0xFF, argb >>> 24);
            assertTrue((argb >> 16 & 255) > 150 && (argb >> 8 & 255) < 60 && (argb & 255) < 60, Integer.toHexString(argb));
        }
        // Above it the mannequin's head (y -16 to -8) shows, and its legs below: not cape red.
        for (int[] p : new int[][] { { 56, 56 - 24 }, { 56 - 4, 56 + 26 } }) {
            int argb = image.getRGB(p[0], p[1]);
            assertEquals(0xFF, argb >>> 24);
            assertTrue((argb >> 8 & 255) > 40, Integer.toHexString(argb));
        }
        // Nothing is drawn beside the figure.
        assertEquals(0, image.getRGB(4, 56) >>> 24);
    }

    /** A cape: one textured quad 10×16 facing away from the body, in a red texture. */
    private static final class Cape implements WardrobePreview.Model {
        private final BufferedImage texture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);

        Cape() {
            for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) texture.setRGB(x, y, RED);
        }

        @Override public WardrobePreview.Slot slot() { return WardrobePreview.Slot.CAPE; }
        @Override public String texture() { return null; }
        @Override public BufferedImage localImage() { return texture; }
        @Override public boolean onBack() { return false; }
        @Override public boolean rightArm() { return false; }

        @Override public void emit(CosmeticGeometry.VertexSink sink) {
            sink.vertex(-5, 0, 1, 0, 0, 1, 0, 0, 0xFFFFFF, true);
            sink.vertex(-5, 16, 1, 0, 0, 1, 0, 1, 0xFFFFFF, true);
            sink.vertex(5, 16, 1, 0, 0, 1, 1, 1, 0xFFFFFF, true);
            sink.vertex(5, 0, 1, 0, 0, 1, 1, 0, 0xFFFFFF, true);
        }
    }
}
