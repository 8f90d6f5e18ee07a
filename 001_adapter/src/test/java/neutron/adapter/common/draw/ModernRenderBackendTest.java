/*
 * Draws one canvas through ModernRenderBackend into a recording UiSubmission: two fills, the
 * second under a clip, and a text run in an AWT family, then checks the primitives, poses, clips
 * and coordinates that reach the submission, the one glyph page uploaded, and the flush at end.
 */
package neutron.adapter.common.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import neutron.core.render.TextureStore;
import neutron.core.render.UiCanvas;
import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;
import neutron.spi.Frame;

/**
 * Runs one frame through ModernRenderBackend with a factory that returns a recording submission,
 * and a game-font supplier that fails if it is ever called. The canvas from begin gets a plain
 * fill, a clipped fill and a clipped text run. end then flushes it. The test checks the order of
 * the recorded calls, the pose, clip and values of each call, the single glyph page uploaded and
 * the geometry of each glyph. It also checks that the canvas rejects drawing after end.
 */
class ModernRenderBackendTest {
    record Call(String kind, UiSubmission.Pose pose, UiSubmission.Clip clip, Object texture,
                float[] values, int colour) {}

    /** Records every primitive; has no analytic shape path. */
    static final class Recording implements UiSubmission {
        final List<Call> calls = new ArrayList<>();

        @Override public void nativeGui(Pose pose, Clip clip, float x, float y, Consumer<Object> draw) {
            calls.add(new Call("native", pose, clip, null, new float[] {x, y}, 0));
        }

        @Override public void fill(Pose pose, Clip clip, float x, float y, float w, float h, int argb) {
            calls.add(new Call("fill", pose, clip, null, new float[] {x, y, w, h}, argb));
        }

        /**
         * Returning false from both analytic paths makes the backend fall back to plain fills and
         * blits.
         */
        @Override public boolean analyticFill(Pose pose, Clip clip, UiFill fill) { return false; }

        @Override public boolean analyticShadow(Pose pose, Clip clip, UiShadow shadow) { return false; }

        @Override public void blit(Pose pose, Clip clip, Object texture, int textureWidth, int textureHeight,
                                   int u, int v, int regionWidth, int regionHeight,
                                   float x, float y, float w, float h, int tint) {
            calls.add(new Call("blit", pose, clip, texture, new float[] {textureWidth, textureHeight, u, v,
                    regionWidth, regionHeight, x, y, w, h}, tint));
        }

        @Override public void flush() {
            calls.add(new Call("flush", null, null, null, new float[0], 0));
        }
    }

    record TestFrame() implements Frame {
        public int pixelWidth() { return 400; }
        public int pixelHeight() { return 200; }
        public int guiWidth() { return 200; }
        public int guiHeight() { return 100; }
        public float partialTicks() { return 0; }
    }

    @Test
    void recordsFillsClipAndTextIntoTheSubmission() {
        Recording submission = new Recording();
        List<BufferedImage> uploads = new ArrayList<>();
        TextureStore store = new TextureStore() {
            @Override public Object upload(BufferedImage pixels) {
                uploads.add(pixels);
                // Each upload gets a handle named after its position in the upload list, so the
                // first glyph page is page1.
                return "page" + uploads.size();
            }

            @Override public void retire(Object handle) {}
        };
        Frame frame = new TestFrame();
        ModernRenderBackend backend = new ModernRenderBackend(getClass().getClassLoader(), store,
                f -> {
                    assertSame(frame, f);
                    return submission;
                },
                () -> { throw new AssertionError("the game font is not selected"); });

        // begin asks the factory for the submission of this frame. The factory checks that it is
        // given the same frame.
        UiCanvas canvas = (UiCanvas) backend.begin(frame);
        canvas.rect(10, 20, 30, 40, 0xFF102030);
        canvas.pushClip(50, 60, 100, 20);
        canvas.rect(40, 55, 200, 100, 0x80FFFFFF);
        // The width of "H" alone is the advance that places the pen for 'i'.
        float hWidth = canvas.textWidth("medium", 16, "H");
        float width = canvas.textWidth("medium", 16, "Hi");
        canvas.text("medium", 16, "Hi", 60, 62, 0xFFFF0000, -1, 0);
        canvas.popClip();
        backend.end(canvas);

        List<Call> calls = submission.calls;
        assertEquals(List.of("fill", "fill", "blit", "blit", "flush"), calls.stream().map(Call::kind).toList());
        // The unclipped canvas covers the frame's 400 by 200 pixels. The clip holds its right and
        // bottom edges, so pushClip(50, 60, 100, 20) becomes (50, 60, 150, 80).
        UiSubmission.Clip full = new UiSubmission.Clip(0, 0, 400, 200);
        UiSubmission.Clip clipped = new UiSubmission.Clip(50, 60, 150, 80);

        Call first = calls.get(0);
        assertEquals(UiSubmission.Pose.IDENTITY, first.pose());
        assertEquals(full, first.clip());
        assertArrayEquals(new float[] {10, 20, 30, 40}, first.values());
        assertEquals(0xFF102030, first.colour());

        Call second = calls.get(1);
        assertEquals(clipped, second.clip());
        // The fill keeps its full size past the clip edges. Clipping travels with the call as the
        // clip value.
        assertArrayEquals(new float[] {40, 55, 200, 100}, second.values());
        assertEquals(0x80FFFFFF, second.colour());

        // One glyph page (code points 0-255) rendered at 16 px, so glyphs are not scaled: each cell
        // starts one padding pixel up and left of the pen, and 'H' (0x48) sits at column 8, row 4.
        assertEquals(1, uploads.size());
        // The page is square with 16 cells a side, one cell per code point from 0 to 255.
        int side = uploads.get(0).getWidth(), cell = side / 16;
        Call h = calls.get(2), i = calls.get(3);
        for (Call glyph : List.of(h, i)) {
            assertEquals("page1", glyph.texture());
            assertEquals(clipped, glyph.clip());
            assertEquals(0xFFFF0000, glyph.colour());
            assertEquals(UiSubmission.Pose.IDENTITY, glyph.pose());
        }
        // 'H' is 72, giving column 72 % 16 = 8 and row 72 / 16 = 4. It is drawn at the pen (60,
        // 62) minus the one-pixel padding, so at (59, 61).
        assertArrayEquals(new float[] {side, side, 8 * cell, 4 * cell, cell, cell, 59, 61, cell, cell}, h.values());
        // 'i' is 105, giving column 9 and row 6. Its x is the pen moved on by the width of "H".
        assertArrayEquals(new float[] {side, side, 9 * cell, 6 * cell, cell, cell, 59 + hWidth, 61, cell, cell},
                i.values());
        assertEquals(true, width > hWidth);

        // After end the canvas refuses further drawing.
        assertThrows(IllegalStateException.class, () -> canvas.rect(0, 0, 1, 1, 0));
    }

    /**
     * Allows a float tolerance of 1e-4 for coordinates derived from glyph metrics.
     */
    private static void assertArrayEquals(float[] expected, float[] actual) {
        org.junit.jupiter.api.Assertions.assertArrayEquals(expected, actual, 1e-4f);
    }
}
