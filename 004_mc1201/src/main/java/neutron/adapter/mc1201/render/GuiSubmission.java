/*
 * Wraps one GUI graphics object for the length of one draw callback. The constructor takes a
 * snapshot of scissor state and box, blend, depth and cull flags, blend functions, shader, shader
 * colour, texture slot 0, the active texture unit and the 2D texture bound on unit 0. close writes
 * all of this back and marks the submission closed, after which any clip use throws. start flushes
 * the host batch and sets a neutral state. Every draw passes through quad, which turns the clip
 * into a GL scissor, pushes a matrix mapping the unit square onto the posed rectangle in GUI
 * units, draws, and pops. Analytic fills and shadows go to DirectGuiShapes with the host pose and
 * return false when shapes is null.
 */
package neutron.adapter.mc1201.render;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import neutron.adapter.common.draw.DirectGuiShapes;
import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;

final class GuiSubmission implements UiSubmission, AutoCloseable {
    // OpenGL enums queried and restored around GUI submissions.
    private static final int GL_SCISSOR_TEST = 3089;
    private static final int GL_SCISSOR_BOX = 3088;
    private static final int GL_BLEND = 3042;
    private static final int GL_DEPTH_TEST = 2929;
    private static final int GL_CULL_FACE = 2884;
    private static final int GL_BLEND_SRC_RGB = 32969;
    private static final int GL_BLEND_DST_RGB = 32968;
    private static final int GL_BLEND_SRC_ALPHA = 32971;
    private static final int GL_BLEND_DST_ALPHA = 32970;
    private static final int GL_ACTIVE_TEXTURE = 34016;
    private static final int TEXTURE0 = 33984;
    private static final int GL_TEXTURE_BINDING_2D = 32873;
    private final GuiBindings api;
    private final DirectGuiShapes shapes;
    private final Function<Object, Object> hostPose;
    private final Object graphics, stack, shader;
    /**
     * Snapshot values taken once in the constructor and used only by close.
     */
    private final int textureSlot, activeUnit, boundTexture, srcRgb, dstRgb, srcAlpha, dstAlpha;
    private final boolean scissoring, blend, depth, cull;
    private final float[] tint;
    /**
     * GL scissor box as x, y, width, height, with the origin at the bottom-left.
     */
    private final int[] hostClip = new int[4];
    /**
     * Used to flip between top-down clip rectangles and GL's bottom-up scissor coordinates.
     */
    private final int framebufferHeight;
    /**
     * Pixel coordinates are divided by this value to get GUI units.
     */
    private final double scale;
    private boolean closed;

    GuiSubmission(GuiBindings api, Object graphics, int framebufferHeight, double scale,
                  DirectGuiShapes shapes, Function<Object, Object> hostPose) {
        this.shapes = shapes; this.hostPose = hostPose; this.api = api;
        this.graphics = graphics;
        this.framebufferHeight = framebufferHeight;
        this.scale = scale;
        stack = api.call(GuiMember.POSE, graphics);
        scissoring = enabled(GL_SCISSOR_TEST);
        // The box is read even when scissoring is off, because close restores it either way.
        GuiBindings.invoke(api.integers, GL_SCISSOR_BOX, hostClip);
        blend = enabled(GL_BLEND); depth = enabled(GL_DEPTH_TEST);
        cull = enabled(GL_CULL_FACE);
        srcRgb = integer(GL_BLEND_SRC_RGB); dstRgb = integer(GL_BLEND_DST_RGB);
        srcAlpha = integer(GL_BLEND_SRC_ALPHA); dstAlpha = integer(GL_BLEND_DST_ALPHA);
        shader = api.call(GuiMember.GET_SHADER);
        // A copy is kept so the saved tint does not depend on the array returned.
        tint = ((float[]) api.call(GuiMember.GET_COLOR)).clone();
        textureSlot = (int) api.call(GuiMember.GET_TEXTURE, 0);
        activeUnit = integer(GL_ACTIVE_TEXTURE);
        // Unit 0 is made active to read its 2D binding. The finally block puts the previous unit
        // back even if the query throws.
        api.call(GuiMember.ACTIVE_TEXTURE, TEXTURE0);
        try { boundTexture = integer(GL_TEXTURE_BINDING_2D); }
        finally { api.call(GuiMember.ACTIVE_TEXTURE, activeUnit); }
    }

    @Override public void flush() { api.call(GuiMember.FLUSH, graphics); }
    /**
     * Pending host draws are flushed before the state changes, then unit 0, white colour and the
     * default blend are set.
     */
    void start() {
        api.call(GuiMember.FLUSH, graphics);
        api.call(GuiMember.ACTIVE_TEXTURE, TEXTURE0);
        api.call(GuiMember.COLOR, 1.0f, 1.0f, 1.0f, 1.0f);
        api.call(GuiMember.DEFAULT_BLEND);
    }
    private boolean enabled(int capability) { return (boolean) GuiBindings.invoke(api.enabled, capability); }
    private int integer(int parameter) { return (int) GuiBindings.invoke(api.integer, parameter); }

    @Override
    public void nativeGui(Pose pose, Clip clip, float x, float y, Consumer<Object> draw) {
        // A 1×1 quad leaves the matrix as pose divided by scale, so the callback draws in posed
        // GUI space.
        quad(pose, clip, x, y, 1, 1, () -> draw.accept(graphics));
    }

    @Override
    public void fill(Pose pose, Clip clip, float x, float y, float w, float h, int color) {
        quad(pose, clip, x, y, w, h, () -> {
            // Draws the unit rectangle, which the matrix stretches to w×h. The managed batch is
            // flushed while the pose is still pushed.
            api.call(GuiMember.FILL, graphics, 0, 0, 1, 1, color);
            api.call(GuiMember.FLUSH_MANAGED, graphics);
        });
    }

    @Override public void blit(Pose pose, Clip clip, Object texture, int textureWidth,
                               int textureHeight, int u, int v, int regionWidth, int regionHeight,
                               float x, float y, float w, float h, int tint) {
        // UVs are fractions of the texture size: u=16 with a region of 32 in a 64-wide texture
        // gives 0.25 to 0.75. The ARGB tint 0x80FF0000 becomes r=1, g=0, b=0, a≈0.502.
        quad(pose, clip, x, y, w, h, () -> api.call(GuiMember.BLIT, graphics, texture, 0, 1, 0, 1, 0,
                (float) u / textureWidth, (float) (u + regionWidth) / textureWidth,
                (float) v / textureHeight, (float) (v + regionHeight) / textureHeight,
                ((tint >>> 16) & 0xff) / 255f, ((tint >>> 8) & 0xff) / 255f,
                (tint & 0xff) / 255f, (tint >>> 24) / 255f));
    }

    @Override
    public boolean analyticFill(Pose pose, Clip clip, UiFill fill) {
        if (shapes == null) return false;
        api.call(GuiMember.FLUSH_MANAGED, graphics);
        // An empty clip returns true without drawing, so a fully clipped shape counts as done.
        return !applyClip(clip) || shapes.fill(pose, scale, hostPose.apply(stack), fill);
    }

    @Override
    public boolean analyticShadow(Pose pose, Clip clip, UiShadow shadow) {
        if (shapes == null) return false;
        api.call(GuiMember.FLUSH_MANAGED, graphics);
        return !applyClip(clip) || shapes.shadow(pose, scale, hostPose.apply(stack), shadow);
    }

    /**
     * The host box is intersected only when host scissoring was on. An empty result returns false
     * without touching the scissor. For a framebuffer height of 1000 and a clip from top 100 to
     * bottom 300, the scissor y is 700 and the height is 200.
     */
    private boolean applyClip(Clip clip) {
        if (closed) throw new IllegalStateException("GUI callback ended");
        Clip visible = intersect(clip, framebufferHeight, scissoring ? hostClip : null);
        if (visible.right() <= visible.left() || visible.bottom() <= visible.top()) return false;
        api.call(GuiMember.SCISSOR, visible.left(), framebufferHeight - visible.bottom(),
                visible.right() - visible.left(), visible.bottom() - visible.top());
        return true;
    }

    /**
     * In Matrix4f's column-major order, the first two columns are the images of the unit axes and
     * the last is the translation. With an identity pose, scale 2, x=10, y=20, w=40 and h=8, the
     * axes are (20,0) and (0,4) and the translation is (5,10).
     */
    private void quad(Pose pose, Clip clip, float x, float y, float w, float h, Runnable draw) {
        if (!applyClip(clip)) return;
        Object matrix = GuiBindings.invoke(api.matrix,
                (float) (pose.xx() * w / scale), (float) (pose.yx() * w / scale), 0f, 0f,
                (float) (pose.xy() * h / scale), (float) (pose.yy() * h / scale), 0f, 0f,
                0f, 0f, 1f, 0f,
                (float) ((pose.xx() * x + pose.xy() * y + pose.dx()) / scale),
                (float) ((pose.yx() * x + pose.yy() * y + pose.dy()) / scale), 0f, 1f);
        // The pop runs in finally even if draw throws. Depth and cull stay disabled afterwards
        // until close restores them.
        api.call(GuiMember.PUSH, stack);
        try {
            api.call(GuiMember.MUL, stack, matrix);
            api.call(GuiMember.DISABLE_DEPTH);
            api.call(GuiMember.DISABLE_CULL);
            draw.run();
        } finally {
            api.call(GuiMember.POP, stack);
        }
    }

    /**
     * upperY is the box's bottom edge in top-down coordinates. With height 1000 and box
     * (0,100,800,600), upperY is 900 and the top is 300. A clip of (50,200,900,950) then becomes
     * (50,300,800,900).
     */
    static Clip intersect(Clip clip, int framebufferHeight, int[] hostBox) {
        if (hostBox == null) return clip;
        int upperY = framebufferHeight - hostBox[1];
        return new Clip(Math.max(clip.left(), hostBox[0]),
                Math.max(clip.top(), upperY - hostBox[3]),
                Math.min(clip.right(), hostBox[0] + hostBox[2]),
                Math.min(clip.bottom(), upperY));
    }

    @Override
    public void close() {
        closed = true;
        // The box is restored before scissoring is disabled, so it is right even when scissoring
        // was off.
        api.call(GuiMember.SCISSOR, hostClip[0], hostClip[1], hostClip[2], hostClip[3]);
        if (!scissoring) api.call(GuiMember.NO_SCISSOR);
        api.call(GuiMember.COLOR, tint[0], tint[1], tint[2], tint[3]);
        api.call(GuiMember.SHADER, (Supplier<Object>) () -> shader);
        api.call(GuiMember.SET_TEXTURE, 0, textureSlot);
        // The 2D binding is restored on unit 0, the unit it was read from, and only then is the
        // previously active unit restored.
        api.call(GuiMember.ACTIVE_TEXTURE, TEXTURE0);
        api.call(GuiMember.BIND_TEXTURE, boundTexture);
        api.call(GuiMember.ACTIVE_TEXTURE, activeUnit);
        api.call(GuiMember.BLEND, srcRgb, dstRgb, srcAlpha, dstAlpha);
        api.call(blend ? GuiMember.ENABLE_BLEND : GuiMember.DISABLE_BLEND);
        api.call(depth ? GuiMember.ENABLE_DEPTH : GuiMember.DISABLE_DEPTH);
        api.call(cull ? GuiMember.ENABLE_CULL : GuiMember.DISABLE_CULL);
    }
}
