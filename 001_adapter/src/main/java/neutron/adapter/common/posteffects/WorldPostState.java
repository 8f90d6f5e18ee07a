/*
 * The settings of the world post pass, shared between whoever publishes them and the frame
 * history that draws them. publish may be called from any thread; update, run by the history at
 * the start of each world frame, takes the latest published settings, so one frame is drawn with
 * one consistent set. A Frame holds what the post shader reads: a neighbour blur (radius in
 * pixels and how much of it is mixed in, over a background colour), saturation, a 3×4 colour
 * matrix applied to (r, g, b, 1), and an edge overlay colour faded in towards the corners. write
 * lays it out as the shader's WorldPostConfig block: Effect, Row0..Row2, Overlay, Background.
 */
package neutron.adapter.common.posteffects;

import java.nio.ByteBuffer;

import neutron.spi.port.WorldPostEffects;
import neutron.spi.port.WorldPostFrames;

/** Published and current settings of the world post pass. */
public final class WorldPostState implements WorldPostEffects, WorldPostFrames {

    /**
     * One frame's post settings. matrix holds three rows of (r, g, b, offset); overlay and
     * background are ARGB, their alpha being how strongly they are mixed in.
     */
    public record Frame(float radius, float mix, float saturation, float[] matrix, boolean edge,
                        int overlay, int background) {
        private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
        /** Leaves the world colour unchanged. */
        public static final Frame NONE = new Frame(0, 0, 1, IDENTITY, false, 0, 0);

        public Frame {
            if (matrix.length != 12) throw new IllegalArgumentException("expected 3×4 colour matrix");
            matrix = matrix.clone();
        }

        /** Whether drawing this frame changes any pixel. */
        public boolean active() {
            return radius > 0 && mix > 0 || saturation != 1
                    || !java.util.Arrays.equals(matrix, IDENTITY) || edge && overlay >>> 24 != 0;
        }

        /** Writes the 24 floats of WorldPostConfig from offset 0, in the buffer's byte order. */
        public void write(ByteBuffer settings) {
            float[] values = new float[24];
            values[0] = radius;
            values[1] = saturation;
            values[2] = edge ? 1 : 0;
            values[3] = mix;
            System.arraycopy(matrix, 0, values, 4, 12);
            colour(values, 16, overlay);
            colour(values, 20, background);
            for (int i = 0; i < values.length; i++) settings.putFloat(4 * i, values[i]);
        }

        private static void colour(float[] values, int at, int argb) {
            values[at] = (argb >> 16 & 0xFF) / 255f;
            values[at + 1] = (argb >> 8 & 0xFF) / 255f;
            values[at + 2] = (argb & 0xFF) / 255f;
            values[at + 3] = (argb >>> 24) / 255f;
        }
    }

    private volatile Frame published = Frame.NONE;
    private Frame current = Frame.NONE;

    /** Sets the settings the next world frames are drawn with. */
    public void publish(Frame next) {
        published = next == null ? Frame.NONE : next;
    }

    /** Takes the latest published settings for the frame about to be drawn. */
    public void update() {
        current = published;
    }

    /** The settings of the current frame. */
    public Frame frame() {
        return current;
    }
}
