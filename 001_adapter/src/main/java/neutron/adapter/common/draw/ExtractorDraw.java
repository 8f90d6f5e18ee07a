/*
 * Draws the primitives of one canvas into a GuiGraphicsExtractor, the deferred GUI graphics of
 * the 26.x releases, which records every element with the pose and scissor current when it is
 * added. Each primitive therefore pushes the extractor's JOML Matrix3x2fStack, sets its top to the
 * matrix that maps the unit square (or the callback origin) onto the posed rectangle in GUI units,
 * adds one element and pops. A clip is pushed on the extractor's scissor stack, in GUI units and
 * under an identity pose, and popped again when the clip changes or the submission is flushed.
 * Rounded shapes and shadows go to a ShapeSubmission, which adds its own element under the same
 * scissor. Bindings holds the game handles; the JOML stack methods are looked up on first use.
 */
package neutron.adapter.common.draw;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Consumer;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;

/** One canvas drawn through a GuiGraphicsExtractor. */
public final class ExtractorDraw implements UiSubmission {
    /** Adds analytic shapes to the extractor's render state; false when it has no shape path. */
    public interface ShapeSubmission {
        boolean submit(Object graphics, double scale, Pose pose, UiFill fill);

        boolean submitShadow(Object graphics, double scale, Pose pose, UiShadow shadow);
    }

    /**
     * The extractor members one release binds: pose(), fill(IIIII), the textured blit, and
     * enableScissor/disableScissor, with the textured pipeline the blit draws with. Nothing is
     * resolved here; the Matrix3x2fStack methods are found on the first draw.
     */
    public static final class Bindings {
        private final MethodHandle pose, fill, blit, clip, unclip;
        private final Object pipeline;
        private Class<?> stackType;
        private MethodHandle push, pop, set, m00, m01, m10, m11, m20, m21;

        public Bindings(MethodHandle pose, MethodHandle fill, MethodHandle blit, MethodHandle clip,
                        MethodHandle unclip, Object pipeline) {
            this.pose = pose;
            this.fill = fill;
            this.blit = blit;
            this.clip = clip;
            this.unclip = unclip;
            this.pipeline = pipeline;
        }

        /**
         * A submission drawing into graphics at the given GUI scale. With callerPose the canvas
         * starts from the extractor's current matrix instead of the identity.
         */
        public UiSubmission draw(Object graphics, double scale, ShapeSubmission shapes, boolean callerPose) {
            return new ExtractorDraw(this, graphics, scale, shapes, callerPose);
        }

        /** Looks the JOML stack methods up once, on the class of the first stack seen. */
        private void stackMethods(Object stack) {
            if (stackType == stack.getClass()) return;
            try {
                Class<?> type = stack.getClass();
                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                push = lookup.unreflect(type.getMethod("pushMatrix"));
                pop = lookup.unreflect(type.getMethod("popMatrix"));
                set = lookup.unreflect(type.getMethod("set", float.class, float.class, float.class,
                        float.class, float.class, float.class));
                MethodType read = MethodType.methodType(float.class);
                m00 = lookup.unreflect(type.getMethod("m00")).asType(read.insertParameterTypes(0, Object.class));
                m01 = lookup.unreflect(type.getMethod("m01")).asType(read.insertParameterTypes(0, Object.class));
                m10 = lookup.unreflect(type.getMethod("m10")).asType(read.insertParameterTypes(0, Object.class));
                m11 = lookup.unreflect(type.getMethod("m11")).asType(read.insertParameterTypes(0, Object.class));
                m20 = lookup.unreflect(type.getMethod("m20")).asType(read.insertParameterTypes(0, Object.class));
                m21 = lookup.unreflect(type.getMethod("m21")).asType(read.insertParameterTypes(0, Object.class));
                stackType = type;
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Unsupported GUI pose stack " + stack.getClass(), failure);
            }
        }
    }

    private final Bindings api;
    private final Object graphics;
    private final Object stack;
    private final double scale;
    private final ShapeSubmission shapes;
    private final Pose rootPose;
    /** The clip pushed on the extractor's scissor stack, or null while the host's own applies. */
    private Clip applied;

    private ExtractorDraw(Bindings api, Object graphics, double scale, ShapeSubmission shapes,
                          boolean callerPose) {
        this.api = api;
        this.graphics = graphics;
        this.scale = scale;
        this.shapes = shapes;
        stack = MemberBindings.call(api.pose, graphics);
        api.stackMethods(stack);
        // The caller's matrix maps GUI units: x' = m00·x + m10·y + m20, y' = m01·x + m11·y + m21.
        rootPose = callerPose
                ? Pose.fromGui(read(api.m00), read(api.m10), read(api.m20),
                        read(api.m01), read(api.m11), read(api.m21), scale)
                : Pose.IDENTITY;
    }

    private float read(MethodHandle getter) {
        return (float) MemberBindings.call(getter, stack);
    }

    @Override
    public Pose rootPose() {
        return rootPose;
    }

    /**
     * Pushes a matrix mapping the unit square onto (x, y, w, h) under pose, in GUI units. The
     * canvas pose already contains the root pose, so the pixel pose divided by the scale is the
     * whole GUI matrix in both modes; with scale 2, pixel x 10 lands at GUI x 5.
     */
    private void push(Pose pose, float x, float y, float w, float h) {
        MemberBindings.call(api.push, stack);
        try {
            MemberBindings.call(api.set, stack,
                    (float) (pose.xx() * w / scale), (float) (pose.yx() * w / scale),
                    (float) (pose.xy() * h / scale), (float) (pose.yy() * h / scale),
                    (float) ((pose.xx() * x + pose.xy() * y + pose.dx()) / scale),
                    (float) ((pose.yx() * x + pose.yy() * y + pose.dy()) / scale));
        } catch (RuntimeException | Error failure) {
            MemberBindings.call(api.pop, stack);
            throw failure;
        }
    }

    private void pop() {
        MemberBindings.call(api.pop, stack);
    }

    /**
     * Makes clip the scissor of the next element. The pixel rectangle is widened to whole GUI
     * units and pushed under an identity pose, because the extractor transforms the scissor by the
     * current pose; the scissor stack intersects it with the host's own scissor. Returns false when
     * nothing of the clip is visible.
     */
    private boolean clip(Clip clip) {
        if (clip.right() <= clip.left() || clip.bottom() <= clip.top()) return false;
        if (clip.equals(applied)) return true;
        restoreClip();
        MemberBindings.call(api.push, stack);
        try {
            MemberBindings.call(api.set, stack, 1f, 0f, 0f, 1f, 0f, 0f);
            MemberBindings.call(api.clip, graphics,
                    (int) Math.floor(clip.left() / scale), (int) Math.floor(clip.top() / scale),
                    (int) Math.ceil(clip.right() / scale), (int) Math.ceil(clip.bottom() / scale));
        } finally {
            pop();
        }
        applied = clip;
        return true;
    }

    private void restoreClip() {
        if (applied == null) return;
        applied = null;
        MemberBindings.call(api.unclip, graphics);
    }

    @Override
    public void nativeGui(Pose pose, Clip clip, float x, float y, Consumer<Object> draw) {
        if (!clip(clip)) return;
        push(pose, x, y, 1f, 1f);
        try {
            draw.accept(graphics);
        } finally {
            pop();
        }
    }

    @Override
    public void fill(Pose pose, Clip clip, float x, float y, float w, float h, int argb) {
        if (!clip(clip)) return;
        // A mirroring pose is rebuilt from the far edge with a negative width, so the pushed matrix
        // keeps a positive determinant and the quad its winding: xx=-1, x=10, w=5 gives x=15, w=-5.
        if (pose.xx() * pose.yy() < pose.xy() * pose.yx()) {
            x += w;
            w = -w;
        }
        push(pose, x, y, w, h);
        try {
            MemberBindings.call(api.fill, graphics, 0, 0, 1, 1, argb);
        } finally {
            pop();
        }
    }

    @Override
    public boolean analyticFill(Pose pose, Clip clip, UiFill fill) {
        // A fully clipped shape counts as drawn.
        return !clip(clip) || shapes.submit(graphics, scale, pose, fill);
    }

    @Override
    public boolean analyticShadow(Pose pose, Clip clip, UiShadow shadow) {
        return !clip(clip) || shapes.submitShadow(graphics, scale, pose, shadow);
    }

    @Override
    public void blit(Pose pose, Clip clip, Object texture, int textureWidth, int textureHeight,
                     int u, int v, int regionWidth, int regionHeight,
                     float x, float y, float w, float h, int tint) {
        if (!clip(clip)) return;
        push(pose, x, y, w, h);
        try {
            // A 1×1 quad sampling the region at (u, v); the pushed matrix stretches it over the
            // rectangle.
            MemberBindings.call(api.blit, graphics, api.pipeline, texture, 0, 0, (float) u, (float) v,
                    1, 1, regionWidth, regionHeight, textureWidth, textureHeight, tint);
        } finally {
            pop();
        }
    }

    /**
     * The extractor records elements as they come, so nothing waits; flush only gives the host
     * its scissor back. The next clipped primitive pushes its clip again.
     */
    @Override
    public void flush() {
        restoreClip();
    }
}
