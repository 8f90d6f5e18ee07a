/*
 * World frame history on the OpenGL backend of the blaze3d renderer (1.21.11, 26.1, and 26.2 when
 * it runs on OpenGL), drawn with own GL objects beside the game's. A hook after the world and its
 * post chain have rendered calls frame: the main render target's colour texture is compared with
 * the previous frame's (world, target, texture, size, camera entity, perspective) and any change
 * starts a new history. Motion blur then draws the history over the target with the Blend's
 * weight as alpha and copies the blended target back into the history; the world post pass copies
 * the target and draws the WorldPostState settings over it from that copy. Every GL binding and
 * capability touched is read before and put back after, so the game's state cache stays right.
 * Subclasses pick the release's symbols and register the hooks. Changing the Blend goes through
 * the ClientDispatch, onto the thread that renders.
 */
package neutron.adapter.common.motionblur;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.posteffects.WorldPostState;
import neutron.spi.ClientThread;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.port.WorldPostEffects;

/** World frame history and post pass drawn with OpenGL. */
public abstract class ModernFrameHistory implements FrameHistory {
    /** Runs work on the client thread and returns its result, rethrowing its failure. */
    @FunctionalInterface
    public interface ClientDispatch {
        Object run(Callable<?> work) throws Exception;

        /** Runs inline on the client thread, otherwise submits and waits. */
        static ClientDispatch on(ClientThread thread) {
            // Work runs inline on the client thread, so that thread never queues a task and then
            // waits on it. Off that thread, the returned handle blocks the caller until the client
            // thread has run the task.
            return work -> {
                if (thread.isCurrent()) return work.call();
                FutureTask<?> task = new FutureTask<>(work);
                // The get() on what submit returns waits for the task to finish. task.get() then
                // yields work's result. If work threw, task.get() throws an ExecutionException
                // that carries that failure as its cause.
                thread.submit(task).get();
                return task.get();
            };
        }
    }

    /** What a history reads from the release's game adapter. */
    public interface Game {
        /**
         * The client object. Its members are called on it, and its class loader is the one used to
         * find the LWJGL classes.
         */
        Object minecraft();

        /**
         * The current level, compared by reference each frame. A null level resets the history and
         * skips drawing.
         */
        Object level();

        /**
         * While this is false, every frame resets the history, so re-entering a world starts with
         * an unseeded history.
         */
        boolean isInWorld();

        /**
         * The thread that onWorldFrame's dispatch sends Blend changes and GL deletions to.
         */
        ClientThread clientThread();
    }

    /** Hook ids; available needs these three and "level-change". */
    static final String FRAME = "world-frame-history", DESTROY = "world-frame-destroy", LOSS = "world-frame-loss";
    /**
     * Internal names with slashes, joined with member names and descriptors to form MemberBindings
     * keys.
     */
    private static final String TARGET = "com/mojang/blaze3d/pipeline/RenderTarget";
    private static final String CLIENT = "net/minecraft/client/Minecraft";

    /**
     * OpenGL enum values, each named after the GL constant it holds. They are passed as plain ints
     * through the LWJGL method handles below.
     */
    private static final int TEXTURE_2D = 0x0DE1, RGBA8 = 0x8058, RGBA = 0x1908, UNSIGNED_BYTE = 0x1401,
            NEAREST = 0x2600, CLAMP_TO_EDGE = 0x812F, MIN_FILTER = 0x2801, MAG_FILTER = 0x2800,
            WRAP_S = 0x2802, WRAP_T = 0x2803, FRAMEBUFFER = 0x8D40, READ_FRAMEBUFFER = 0x8CA8,
            DRAW_FRAMEBUFFER = 0x8CA9, COLOR_ATTACHMENT0 = 0x8CE0, COLOR_BUFFER_BIT = 0x4000,
            DRAW_FRAMEBUFFER_BINDING = 0x8CA6, READ_FRAMEBUFFER_BINDING = 0x8CAA, VIEWPORT = 0x0BA2,
            CURRENT_PROGRAM = 0x8B8D, VERTEX_ARRAY_BINDING = 0x85B5, ACTIVE_TEXTURE = 0x84E0,
            TEXTURE0 = 0x84C0, TEXTURE_BINDING_2D = 0x8069, SAMPLER_BINDING = 0x8919, BLEND = 0x0BE2,
            DEPTH_TEST = 0x0B71, CULL_FACE = 0x0B44, SCISSOR_TEST = 0x0C11, BLEND_SRC_RGB = 0x80C9,
            BLEND_DST_RGB = 0x80C8, BLEND_SRC_ALPHA = 0x80CB, BLEND_DST_ALPHA = 0x80CA,
            BLEND_EQUATION_RGB = 0x8009, BLEND_EQUATION_ALPHA = 0x883D, FUNC_ADD = 0x8006,
            SRC_ALPHA = 0x0302, ONE_MINUS_SRC_ALPHA = 0x0303, ZERO = 0, ONE = 1, TRIANGLES = 0x0004,
            VERTEX_SHADER = 0x8B31, FRAGMENT_SHADER = 0x8B30, COMPILE_STATUS = 0x8B81, LINK_STATUS = 0x8B82;

    /** A triangle covering the screen from gl_VertexID alone: corners (-1,-1), (3,-1), (-1,3). */
    private static final String VERTEX = """
            #version 150
            void main() {
                vec2 corner = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(corner * 2.0 - 1.0, 0.0, 1.0);
            }
            """;
    /** The history texel at the same pixel, with the previous frames' weight as alpha. */
    private static final String BLUR = """
            #version 150
            uniform sampler2D History;
            uniform float HistoryWeight;
            out vec4 color;
            void main() {
                color = vec4(texelFetch(History, ivec2(gl_FragCoord.xy), 0).rgb, HistoryWeight);
            }
            """;
    /**
     * The world post effects, from a copy of the target: Effect.x is the neighbour offset of an
     * 18-weight kernel mixed in by Effect.w over Background, Effect.y the saturation, Row0..Row2 a
     * colour matrix on (r, g, b, 1), and Effect.z fades Overlay in towards the edges.
     */
    private static final String POST = """
            #version 150
            uniform sampler2D WorldColor;
            uniform vec4 Effect;
            uniform vec4 Row0;
            uniform vec4 Row1;
            uniform vec4 Row2;
            uniform vec4 Overlay;
            uniform vec4 Background;
            out vec4 color;
            vec3 adjusted(vec3 rgb, ivec2 p, ivec2 size) {
                float luma = dot(rgb, vec3(0.2126, 0.7152, 0.0722));
                vec4 saturated = vec4(mix(vec3(luma), rgb, Effect.y), 1.0);
                rgb = vec3(dot(Row0, saturated), dot(Row1, saturated), dot(Row2, saturated));
                vec2 ndc = (vec2(p) + 0.5) * 2.0 / vec2(size) - 1.0;
                float edge = Effect.z > 0.0 ? smoothstep(0.45, 1.5, dot(ndc, ndc)) : 1.0;
                return mix(clamp(rgb, 0.0, 1.0), Overlay.rgb, edge * Overlay.a);
            }
            vec3 neighbor(ivec2 p, ivec2 d, ivec2 size) {
                ivec2 q = clamp(p + d, ivec2(0), size - 1);
                return adjusted(texelFetch(WorldColor, q, 0).rgb, q, size);
            }
            void main() {
                ivec2 size = textureSize(WorldColor, 0);
                ivec2 p = ivec2(gl_FragCoord.xy);
                vec4 original = texelFetch(WorldColor, p, 0);
                vec3 center = adjusted(original.rgb, p, size);
                vec3 rgb = center;
                if (Effect.x > 0.0) {
                    int step = max(1, int(round(Effect.x * 0.5)));
                    int outer = max(step, int(round(Effect.x)));
                    rgb = center * 4.0;
                    rgb += 2.0 * (neighbor(p, ivec2(step, 0), size) + neighbor(p, ivec2(-step, 0), size)
                            + neighbor(p, ivec2(0, step), size) + neighbor(p, ivec2(0, -step), size));
                    rgb += neighbor(p, ivec2(step, step), size) + neighbor(p, ivec2(-step, step), size)
                            + neighbor(p, ivec2(step, -step), size) + neighbor(p, ivec2(-step, -step), size);
                    rgb += 0.5 * (neighbor(p, ivec2(outer, 0), size) + neighbor(p, ivec2(-outer, 0), size)
                            + neighbor(p, ivec2(0, outer), size) + neighbor(p, ivec2(0, -outer), size));
                    rgb = mix(center, mix(rgb / 18.0, Background.rgb, Background.a), Effect.w);
                }
                color = vec4(rgb, original.a);
            }
            """;
    /**
     * The order matches both settings and uniforms. Slot i sits at bytes 16*i to 16*i+15 of
     * settings, and its location is uniforms[i + 1]. Six slots of four floats make the 96 bytes
     * allocated for settings.
     */
    private static final String[] POST_UNIFORMS = {"Effect", "Row0", "Row1", "Row2", "Overlay", "Background"};

    private final Host host;
    /**
     * Used only by onWorldFrame, so that Blend swaps and GL deletions run on the thread that
     * renders.
     */
    private final ClientDispatch dispatch;
    private final Object client;
    private final Supplier<Object> level;
    private final BooleanSupplier inWorld;
    /**
     * Resolved again on every frame from the client or its GameRenderer, so a replaced main target
     * is seen as a change.
     */
    private final Supplier<Object> mainTarget;
    /**
     * Handles on game types, bound by descriptor in the constructor. A failed lookup there aborts
     * construction.
     */
    private final MethodHandle color, glId, width, height, cameraEntity, options, cameraType;
    /**
     * Refreshed at the start of each frame and handed out by postEffects. Its Frame decides
     * whether the post pass runs.
     */
    private final WorldPostState post = new WorldPostState();
    /**
     * Filled by WorldPostState.Frame.write and read back with absolute getFloat calls, one vec4
     * per POST_UNIFORMS entry.
     */
    private final ByteBuffer settings = ByteBuffer.allocate(96).order(ByteOrder.nativeOrder());
    /**
     * Reused by every draw for the glGetIntegerv(VIEWPORT) result, so saving the viewport
     * allocates nothing per frame.
     */
    private final int[] viewport = new int[4];

    /**
     * Static LWJGL entry points, all looked up in the constructor through gl(). The
     * shader-building calls are looked up later, in Pass.link.
     */
    private final MethodHandle getInteger, getIntegerv, isEnabled, enable, disable, viewportCall,
            bindFramebuffer, genFramebuffer, deleteFramebuffer, attach, blitFramebuffer, genTexture,
            deleteTexture, bindTexture, texImage, texParameter, activeTexture, bindSampler, useProgram,
            deleteProgram, bindVertexArray, genVertexArray, deleteVertexArray, drawArrays, blendFunc,
            blendEquation, uniformLocation, uniform1i, uniform1f, uniform4f;
    private final ClassLoader loader;

    /**
     * blur keeps the motion-blur history and uses the BLUR shader. postPass keeps a copy of the
     * target and uses the POST shader.
     */
    private final Pass blur = new Pass(false), postPass = new Pass(true);
    /** The framebuffer the game's colour texture is attached to, and the empty vertex array. */
    private int targetFramebuffer, vertexArray;
    /**
     * postFailed stops only the post pass. failed stops everything, and available then stays
     * false.
     */
    private boolean postFailed, failed;
    /**
     * The keys of the current history, compared by reference each frame. Any difference starts a
     * new history.
     */
    private Object world, target, texture, camera, perspective;
    /** A new object each time the history restarts, handed to the Blend with the frame time. */
    private Object identity;
    private int widthPixels, heightPixels;
    /**
     * Null means no motion blur. It is set only inside dispatch, on the client thread, and cleared
     * when frame fails.
     */
    private Blend blend;

    /**
     * mainRenderTarget is true where GameRenderer holds the main target (26.2), false where the
     * client does (Minecraft#getMainRenderTarget). Lookups only: no GL call happens here.
     */
    ModernFrameHistory(Host host, MemberBindings members, Object client, Supplier<Object> level,
                       BooleanSupplier inWorld, ClientDispatch dispatch, boolean mainRenderTarget)
            throws ReflectiveOperationException {
        this.host = host;
        this.dispatch = dispatch;
        this.client = client;
        this.level = level;
        this.inWorld = inWorld;
        // This only chooses how the main target is reached. Every other binding is the same in
        // both branches.
        if (mainRenderTarget) {
            MethodHandle renderer = members.bind(CLIENT + "#gameRenderer", MemberBindings.Kind.GET);
            MethodHandle main = members.bind("net/minecraft/client/renderer/GameRenderer#mainRenderTarget()L"
                    + TARGET + ";", MemberBindings.Kind.VIRTUAL);
            // The renderer is fetched on each call rather than once, so the lambda follows
            // whichever GameRenderer the client holds.
            mainTarget = () -> MemberBindings.call(main, MemberBindings.call(renderer, client));
        } else {
            MethodHandle main = members.bind(CLIENT + "#getMainRenderTarget()L" + TARGET + ";",
                    MemberBindings.Kind.VIRTUAL);
            mainTarget = () -> MemberBindings.call(main, client);
        }
        color = members.bind(TARGET + "#getColorTexture()Lcom/mojang/blaze3d/textures/GpuTexture;",
                MemberBindings.Kind.VIRTUAL);
        glId = members.bind("com/mojang/blaze3d/opengl/GlTexture#glId()I", MemberBindings.Kind.VIRTUAL);
        width = members.bind(TARGET + "#width", MemberBindings.Kind.GET);
        height = members.bind(TARGET + "#height", MemberBindings.Kind.GET);
        cameraEntity = members.bind(CLIENT + "#getCameraEntity()Lnet/minecraft/world/entity/Entity;",
                MemberBindings.Kind.VIRTUAL);
        options = members.bind(CLIENT + "#options", MemberBindings.Kind.GET);
        cameraType = members.bind("net/minecraft/client/Options#getCameraType()Lnet/minecraft/client/CameraType;",
                MemberBindings.Kind.VIRTUAL);

        // This must be assigned before the gl lookups below, because gl resolves the LWJGL classes
        // through this loader.
        loader = client.getClass().getClassLoader();
        // Each lookup throws a ReflectiveOperationException if the class or overload is absent.
        // The constructor then fails, and Mc12111FrameHistory.bind logs the failure and returns
        // null.
        getInteger = gl("GL11", "glGetInteger", int.class, int.class);
        getIntegerv = gl("GL11", "glGetIntegerv", void.class, int.class, int[].class);
        isEnabled = gl("GL11", "glIsEnabled", boolean.class, int.class);
        enable = gl("GL11", "glEnable", void.class, int.class);
        disable = gl("GL11", "glDisable", void.class, int.class);
        viewportCall = gl("GL11", "glViewport", void.class, int.class, int.class, int.class, int.class);
        bindFramebuffer = gl("GL30", "glBindFramebuffer", void.class, int.class, int.class);
        // The no-argument LWJGL overloads create and return a single GL name.
        genFramebuffer = gl("GL30", "glGenFramebuffers", int.class);
        deleteFramebuffer = gl("GL30", "glDeleteFramebuffers", void.class, int.class);
        attach = gl("GL30", "glFramebufferTexture2D", void.class, int.class, int.class, int.class, int.class, int.class);
        blitFramebuffer = gl("GL30", "glBlitFramebuffer", void.class, int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class, int.class, int.class);
        genTexture = gl("GL11", "glGenTextures", int.class);
        deleteTexture = gl("GL11", "glDeleteTextures", void.class, int.class);
        bindTexture = gl("GL11", "glBindTexture", void.class, int.class, int.class);
        texImage = gl("GL11", "glTexImage2D", void.class, int.class, int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, long.class);
        texParameter = gl("GL11", "glTexParameteri", void.class, int.class, int.class, int.class);
        activeTexture = gl("GL13", "glActiveTexture", void.class, int.class);
        bindSampler = gl("GL33", "glBindSampler", void.class, int.class, int.class);
        useProgram = gl("GL20", "glUseProgram", void.class, int.class);
        deleteProgram = gl("GL20", "glDeleteProgram", void.class, int.class);
        bindVertexArray = gl("GL30", "glBindVertexArray", void.class, int.class);
        genVertexArray = gl("GL30", "glGenVertexArrays", int.class);
        deleteVertexArray = gl("GL30", "glDeleteVertexArrays", void.class, int.class);
        drawArrays = gl("GL11", "glDrawArrays", void.class, int.class, int.class, int.class);
        blendFunc = gl("GL14", "glBlendFuncSeparate", void.class, int.class, int.class, int.class, int.class);
        blendEquation = gl("GL20", "glBlendEquationSeparate", void.class, int.class, int.class);
        uniformLocation = gl("GL20", "glGetUniformLocation", int.class, int.class, CharSequence.class);
        uniform1i = gl("GL20", "glUniform1i", void.class, int.class, int.class);
        uniform1f = gl("GL20", "glUniform1f", void.class, int.class, float.class);
        uniform4f = gl("GL20", "glUniform4f", void.class, int.class, float.class, float.class, float.class, float.class);
    }

    private MethodHandle gl(String owner, String name, Class<?> returns, Class<?>... parameters)
            throws ReflectiveOperationException {
        // With initialize set to false, finding the class runs no static initializer. findStatic
        // needs the exact return and parameter types given.
        Class<?> type = Class.forName("org.lwjgl.opengl." + owner, false, loader);
        return MethodHandles.publicLookup().findStatic(type, name, MethodType.methodType(returns, parameters));
    }

    /**
     * Adds the three hooks: frame after the world and post chain in GameRenderer#render, reset when
     * the tracked target's buffers are destroyed, and reset on disconnect, whose descriptor tail
     * differs by release ("Z" or "ZZ").
     */
    void hooks(List<HookSpec> specs, String disconnectFlags) {
        // frame() takes no arguments. It reads everything it needs from the client at the time it
        // runs.
        specs.add(new HookSpec(FRAME,
                "net/minecraft/client/renderer/GameRenderer#render(Lnet/minecraft/client/DeltaTracker;Z)V",
                HookSpec.Site.WORLD_FRAME_12111, 1, List.of(), false, (events, args) -> frame()));
        // The receiver arrives as args[0]. Only the tracked target's destruction resets the
        // history, so other render targets being destroyed leave it intact.
        specs.add(new HookSpec(DESTROY, TARGET + "#destroyBuffers()V", HookSpec.Site.ENTRY, 1,
                List.of(HookSpec.RECEIVER), false, (events, args) -> {
                    if (args[0] == target) reset();
                }));
        // disconnectFlags completes the boolean parameters of the descriptor, e.g. "Z" gives
        // disconnect(Screen, boolean).
        specs.add(new HookSpec(LOSS, CLIENT + "#disconnect(Lnet/minecraft/client/gui/screens/Screen;"
                + disconnectFlags + ")V", HookSpec.Site.ENTRY, 1, List.of(), false, (events, args) -> reset()));
    }

    @Override
    public boolean available(HookInstaller hooks) {
        // All four hooks must be active. Without one of them, a frame could be drawn while a
        // world, target or connection change went unnoticed.
        return !failed && hooks.active(FRAME) && hooks.active(DESTROY) && hooks.active(LOSS)
                && hooks.active("level-change");
    }

    @Override
    public WorldPostEffects postEffects(HookInstaller hooks) {
        // The post effects depend on the same frame hook, so they are offered only while the whole
        // history is available.
        return available(hooks) && !postFailed ? post : null;
    }

    @Override
    public void onWorldFrame(Blend next) {
        try {
            dispatch.run(() -> {
                blend = next;
                // Resetting here makes the new Blend start from an unseeded history with a fresh
                // identity object on the next frame.
                reset();
                // A null blend frees the blur's GL objects; a new one reallocates on the next frame.
                if (next == null) {
                    blur.release();
                    // The shared framebuffer and vertex array survive here if the post pass still
                    // holds a program.
                    releaseShared();
                }
                return null;
            });
        } catch (Exception failure) {
            // A dispatch failure surfaces unchecked, wrapping whatever dispatch threw.
            throw new IllegalStateException("Cannot change world-frame callback", failure);
        }
    }

    @Override
    public void reset() {
        // Only the tracking state is cleared. No GL object is deleted, so the next frame reuses
        // the textures and just copies before blending again.
        blur.seeded = false;
        identity = null;
        perspective = null;
        camera = null;
        texture = null;
        target = null;
        world = null;
    }

    /**
     * Per frame: refresh the post state, drop the post pass if it is idle, check the world and
     * target, restart the history on any change, then run motion blur and afterwards the post
     * effects.
     */
    private void frame() {
        post.update();
        WorldPostState.Frame effects = post.frame();
        boolean active = effects.active() && !postFailed;
        // Checked every frame. When the pass already holds nothing, release and releaseShared find
        // zero names and delete nothing.
        if (!active) {
            postPass.release();
            releaseShared();
        }
        // This reads as (blend == null && !active) || failed. A frame with either motion blur or
        // post effects goes on, and nothing runs after a failure.
        if (blend == null && !active || failed) return;
        try {
            if (!inWorld.getAsBoolean()) {
                reset();
                return;
            }
            Object level = this.level.get();
            Object main = mainTarget.get();
            // A null main target gives a null attachment and zero size, and both lead to the reset
            // below.
            Object attachment = main == null ? null : MemberBindings.call(color, main);
            int w = main == null ? 0 : (int) MemberBindings.call(width, main);
            int h = main == null ? 0 : (int) MemberBindings.call(height, main);
            if (level == null || attachment == null || w <= 0 || h <= 0) {
                reset();
                return;
            }
            Object entity = MemberBindings.call(cameraEntity, client);
            Object mode = MemberBindings.call(cameraType, MemberBindings.call(options, client));
            // Example: toggling the camera perspective returns a different CameraType. The history
            // then resets, identity becomes a new object, and the next blur only copies instead of
            // blending the old view in.
            if (world != level || target != main || texture != attachment || widthPixels != w
                    || heightPixels != h || camera != entity || perspective != mode) {
                reset();
                world = level;
                target = main;
                texture = attachment;
                camera = entity;
                perspective = mode;
                widthPixels = w;
                heightPixels = h;
                identity = new Object();
            }
            // The game's colour texture as a GL name. draw attaches it to the shared framebuffer.
            int colour = (int) MemberBindings.call(glId, attachment);
            if (blend != null) {
                // The weight comes from the Blend on every frame, keyed by identity and the
                // current nanoTime.
                float weight = blend.weight(identity, System.nanoTime());
                // Motion blur runs first and copies the target into its history before the post
                // pass draws. The history therefore never contains the post effects.
                draw(colour, w, h, () -> blur.blend(weight));
            }
            if (active) {
                try {
                    draw(colour, w, h, () -> postPass.apply(effects));
                } catch (RuntimeException | LinkageError failure) {
                    // A post-pass failure disables only the post effects. Motion blur keeps
                    // running on later frames.
                    postFailed = true;
                    postPass.release();
                    releaseShared();
                    host.log(host.releaseId() + " world post effects stopped", failure);
                }
            }
        } catch (RuntimeException | LinkageError failure) {
            // Any other failure stops the history for good. blend is cleared, all GL objects are
            // deleted, and available returns false from then on.
            failed = true;
            blend = null;
            reset();
            blur.release();
            postPass.release();
            releaseShared();
            host.log(host.releaseId() + " world colour target unavailable", failure);
        }
    }

    /** Deletes the target framebuffer and vertex array once neither pass holds GL objects. */
    private void releaseShared() {
        // Both passes draw through targetFramebuffer and vertexArray. A pass still holding a
        // program keeps them alive, e.g. clearing the Blend while post effects are active.
        if (blur.program != 0 || postPass.program != 0) return;
        if (targetFramebuffer != 0) MemberBindings.call(deleteFramebuffer, targetFramebuffer);
        if (vertexArray != 0) MemberBindings.call(deleteVertexArray, vertexArray);
        // Zero marks them as absent, so the next draw creates them again.
        targetFramebuffer = vertexArray = 0;
    }

    private int integer(int parameter) {
        return (int) MemberBindings.call(getInteger, parameter);
    }

    private boolean enabled(int capability) {
        return (boolean) MemberBindings.call(isEnabled, capability);
    }

    /**
     * Attaches the game's colour texture to the target framebuffer and runs work with the state
     * the passes draw in (texture unit 0 without sampler, no depth test, culling or scissor), then
     * puts every binding and capability back as it was.
     */
    private void draw(int colour, int w, int h, Runnable work) {
        // Everything changed below is read first. A game that caches GL state then finds the GL
        // state it expects after the passes run.
        int drawBinding = integer(DRAW_FRAMEBUFFER_BINDING), readBinding = integer(READ_FRAMEBUFFER_BINDING);
        MemberBindings.call(getIntegerv, VIEWPORT, viewport);
        int x = viewport[0], y = viewport[1], vw = viewport[2], vh = viewport[3];
        int program = integer(CURRENT_PROGRAM), array = integer(VERTEX_ARRAY_BINDING);
        int unit = integer(ACTIVE_TEXTURE);
        // Unit 0 is made active before the texture and sampler bindings are queried, because those
        // queries report the active unit. The restore rebinds unit 0 before switching back to the
        // saved unit.
        MemberBindings.call(activeTexture, TEXTURE0);
        int bound = integer(TEXTURE_BINDING_2D), sampler = integer(SAMPLER_BINDING);
        boolean blending = enabled(BLEND), depth = enabled(DEPTH_TEST), cull = enabled(CULL_FACE),
                scissor = enabled(SCISSOR_TEST);
        // Blur changes the blend function and equation, so both are saved and put back.
        int srcRgb = integer(BLEND_SRC_RGB), dstRgb = integer(BLEND_DST_RGB), srcAlpha = integer(BLEND_SRC_ALPHA),
                dstAlpha = integer(BLEND_DST_ALPHA), equationRgb = integer(BLEND_EQUATION_RGB),
                equationAlpha = integer(BLEND_EQUATION_ALPHA);
        try {
            // Created on first use and shared by both passes, until releaseShared deletes them.
            if (targetFramebuffer == 0) targetFramebuffer = (int) MemberBindings.call(genFramebuffer);
            if (vertexArray == 0) vertexArray = (int) MemberBindings.call(genVertexArray);
            MemberBindings.call(bindFramebuffer, FRAMEBUFFER, targetFramebuffer);
            // The game's texture is attached again on every draw, because it can change between
            // frames while the framebuffer stays the same.
            MemberBindings.call(attach, FRAMEBUFFER, COLOR_ATTACHMENT0, TEXTURE_2D, colour, 0);
            // The viewport covers the whole target, so the full-screen triangle writes every
            // pixel.
            MemberBindings.call(viewportCall, 0, 0, w, h);
            // Unbinding the sampler on unit 0 lets the pass textures' own parameters apply.
            MemberBindings.call(bindSampler, 0, 0);
            MemberBindings.call(disable, DEPTH_TEST);
            MemberBindings.call(disable, CULL_FACE);
            MemberBindings.call(disable, SCISSOR_TEST);
            // The VERTEX shader reads only gl_VertexID, but a core-profile draw still needs a
            // vertex array bound, so an empty one is used.
            MemberBindings.call(bindVertexArray, vertexArray);
            work.run();
        } finally {
            // Read and draw bindings are restored separately, since the game may have had
            // different framebuffers bound for each.
            MemberBindings.call(bindFramebuffer, READ_FRAMEBUFFER, readBinding);
            MemberBindings.call(bindFramebuffer, DRAW_FRAMEBUFFER, drawBinding);
            MemberBindings.call(viewportCall, x, y, vw, vh);
            MemberBindings.call(scissor ? enable : disable, SCISSOR_TEST);
            MemberBindings.call(cull ? enable : disable, CULL_FACE);
            MemberBindings.call(depth ? enable : disable, DEPTH_TEST);
            MemberBindings.call(blendEquation, equationRgb, equationAlpha);
            MemberBindings.call(blendFunc, srcRgb, dstRgb, srcAlpha, dstAlpha);
            MemberBindings.call(blending ? enable : disable, BLEND);
            // The active unit is still TEXTURE0 at this point, so the sampler and texture are put
            // back on unit 0 before the saved unit is made active.
            MemberBindings.call(bindSampler, 0, sampler);
            MemberBindings.call(bindTexture, TEXTURE_2D, bound);
            MemberBindings.call(activeTexture, unit);
            MemberBindings.call(bindVertexArray, array);
            MemberBindings.call(useProgram, program);
        }
    }

    /**
     * One full-screen pass with its own texture of the target's size: the history for motion
     * blur, a copy of the target for the post effects.
     */
    private final class Pass {
        /**
         * true selects the POST shader and its uniforms. false selects BLUR and HistoryWeight.
         */
        private final boolean spatial;
        /**
         * A value of 0 means the object does not exist. copyWidth and copyHeight record the size
         * that copy was allocated at.
         */
        private int program, copy, framebuffer, copyWidth, copyHeight;
        /**
         * Index 0 holds the sampler uniform's location. The rest follow POST_UNIFORMS order, or
         * hold HistoryWeight alone.
         */
        private int[] uniforms;
        /** True once the history holds a frame; until then motion blur only copies. */
        private boolean seeded;

        Pass(boolean spatial) {
            this.spatial = spatial;
        }

        /** Creates the program once and the copy texture for the current size. */
        private void allocate() {
            // The program is linked once and survives resizes. Only the copy texture depends on
            // the size.
            if (program == 0) program = link(spatial ? POST : BLUR);
            // A size change, e.g. 1920x1080 to 1280x720, deletes and recreates the copy. The
            // history restarts unseeded.
            if (copy != 0 && copyWidth == widthPixels && copyHeight == heightPixels) return;
            releaseCopy();
            copy = (int) MemberBindings.call(genTexture);
            MemberBindings.call(bindTexture, TEXTURE_2D, copy);
            // Passing 0 as the pixel address allocates storage without uploading anything. The
            // first copyTarget fills it.
            MemberBindings.call(texImage, TEXTURE_2D, 0, RGBA8, widthPixels, heightPixels, 0, RGBA, UNSIGNED_BYTE, 0L);
            // The shaders read the copy with texelFetch at whole pixels, so nearest filtering and
            // edge clamping keep its texels unchanged.
            MemberBindings.call(texParameter, TEXTURE_2D, MIN_FILTER, NEAREST);
            MemberBindings.call(texParameter, TEXTURE_2D, MAG_FILTER, NEAREST);
            MemberBindings.call(texParameter, TEXTURE_2D, WRAP_S, CLAMP_TO_EDGE);
            MemberBindings.call(texParameter, TEXTURE_2D, WRAP_T, CLAMP_TO_EDGE);
            // The framebuffer and texture bindings changed here are left for draw's restore to put
            // back.
            framebuffer = (int) MemberBindings.call(genFramebuffer);
            MemberBindings.call(bindFramebuffer, FRAMEBUFFER, framebuffer);
            MemberBindings.call(attach, FRAMEBUFFER, COLOR_ATTACHMENT0, TEXTURE_2D, copy, 0);
            copyWidth = widthPixels;
            copyHeight = heightPixels;
            seeded = false;
        }

        /** Copies the whole target into the copy texture. */
        private void copyTarget() {
            MemberBindings.call(bindFramebuffer, READ_FRAMEBUFFER, targetFramebuffer);
            MemberBindings.call(bindFramebuffer, DRAW_FRAMEBUFFER, framebuffer);
            // Source and destination have the same size, so the blit is a one-to-one copy of the
            // colour buffer.
            MemberBindings.call(blitFramebuffer, 0, 0, widthPixels, heightPixels, 0, 0, widthPixels, heightPixels,
                    COLOR_BUFFER_BIT, NEAREST);
        }

        /** Draws the full-screen triangle into the target, sampling the copy on unit 0. */
        private void drawOverTarget() {
            MemberBindings.call(bindFramebuffer, FRAMEBUFFER, targetFramebuffer);
            MemberBindings.call(useProgram, program);
            MemberBindings.call(bindTexture, TEXTURE_2D, copy);
            // glUniform writes to the program in use, so the sampler is set after useProgram and
            // points at unit 0, where copy is bound.
            MemberBindings.call(uniform1i, uniforms[0], 0);
            // Three vertices make the single triangle of VERTEX, with corners (-1,-1), (3,-1) and
            // (-1,3). Clipping reduces it to the whole viewport.
            MemberBindings.call(drawArrays, TRIANGLES, 0, 3);
        }

        /**
         * Motion blur: with weight 0.3 the history goes over the target at alpha 0.3 (target alpha
         * kept), and the blended target becomes the new history; the first frame only copies.
         */
        void blend(float weight) {
            allocate();
            MemberBindings.call(bindFramebuffer, FRAMEBUFFER, targetFramebuffer);
            // An unseeded history holds no frame to blend in. A weight of 0 skips the draw but
            // still refreshes the history.
            if (seeded && weight > 0) {
                MemberBindings.call(enable, BLEND);
                // Colour becomes weight*history + (1-weight)*target. The alpha factors ZERO and
                // ONE keep the target's alpha. For example, a history of 0.0 over a target of 1.0
                // at weight 0.3 gives 0.7.
                MemberBindings.call(blendFunc, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ZERO, ONE);
                MemberBindings.call(blendEquation, FUNC_ADD, FUNC_ADD);
                MemberBindings.call(useProgram, program);
                MemberBindings.call(uniform1f, uniforms[1], weight);
                drawOverTarget();
            }
            // The blended target becomes the new history, so older frames fade geometrically. At
            // weight 0.3 the current frame counts 0.7, the previous one 0.21, and the one before
            // that 0.063.
            copyTarget();
            seeded = true;
        }

        /** Post effects: the target is copied first, so the shader never samples what it writes. */
        void apply(WorldPostState.Frame effects) {
            allocate();
            copyTarget();
            // With blending off, the post result replaces the target pixels, taking alpha from the
            // copied original.
            MemberBindings.call(disable, BLEND);
            MemberBindings.call(useProgram, program);
            // Slot i of settings feeds POST_UNIFORMS[i]. For example, Row1 is i=2 and is read from
            // bytes 32, 36, 40 and 44.
            effects.write(settings);
            for (int i = 0; i < POST_UNIFORMS.length; i++) {
                // The offset of 1 skips uniforms[0], which holds the WorldColor sampler.
                MemberBindings.call(uniform4f, uniforms[i + 1], settings.getFloat(16 * i),
                        settings.getFloat(16 * i + 4), settings.getFloat(16 * i + 8), settings.getFloat(16 * i + 12));
            }
            drawOverTarget();
        }

        private int link(String fragmentSource) {
            try {
                // The shader-building calls are looked up here rather than in the constructor. Any
                // that cannot be found surface as IllegalStateException, which frame catches.
                MethodHandle create = gl("GL20", "glCreateShader", int.class, int.class);
                MethodHandle deleteShader = gl("GL20", "glDeleteShader", void.class, int.class);
                int vertex = compile(create, VERTEX_SHADER, VERTEX);
                int fragment;
                try {
                    fragment = compile(create, FRAGMENT_SHADER, fragmentSource);
                } catch (RuntimeException failure) {
                    MemberBindings.call(deleteShader, vertex);
                    throw failure;
                }
                int linked = (int) MemberBindings.call(gl("GL20", "glCreateProgram", int.class));
                MethodHandle attachShader = gl("GL20", "glAttachShader", void.class, int.class, int.class);
                MemberBindings.call(attachShader, linked, vertex);
                MemberBindings.call(attachShader, linked, fragment);
                MemberBindings.call(gl("GL20", "glLinkProgram", void.class, int.class), linked);
                // Attached shaders can be deleted once linking has run. GL only flags them and
                // keeps them until the program is deleted.
                MemberBindings.call(deleteShader, vertex);
                MemberBindings.call(deleteShader, fragment);
                if ((int) MemberBindings.call(gl("GL20", "glGetProgrami", int.class, int.class, int.class),
                        linked, LINK_STATUS) == 0) {
                    String log = (String) MemberBindings.call(
                            gl("GL20", "glGetProgramInfoLog", String.class, int.class), linked);
                    // The program is deleted before throwing, so program stays 0 and the next
                    // allocate tries to link again.
                    MemberBindings.call(deleteProgram, linked);
                    throw new IllegalStateException("World pass did not link: " + log);
                }
                String[] names = spatial ? POST_UNIFORMS : new String[] {"HistoryWeight"};
                uniforms = new int[names.length + 1];
                // The sampler uniform is looked up by the name each fragment shader declares. Its
                // location is stored at index 0 for drawOverTarget.
                uniforms[0] = (int) MemberBindings.call(uniformLocation, linked, spatial ? "WorldColor" : "History");
                for (int i = 0; i < names.length; i++) {
                    uniforms[i + 1] = (int) MemberBindings.call(uniformLocation, linked, names[i]);
                }
                return linked;
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("OpenGL 2.0 calls missing", failure);
            }
        }

        /**
         * Returns a compiled shader name. On a failed compile the shader is deleted and the info
         * log goes into the exception message.
         */
        private int compile(MethodHandle create, int type, String source) throws ReflectiveOperationException {
            int shader = (int) MemberBindings.call(create, type);
            MemberBindings.call(gl("GL20", "glShaderSource", void.class, int.class, CharSequence.class), shader, source);
            MemberBindings.call(gl("GL20", "glCompileShader", void.class, int.class), shader);
            if ((int) MemberBindings.call(gl("GL20", "glGetShaderi", int.class, int.class, int.class), shader,
                    COMPILE_STATUS) == 0) {
                String log = (String) MemberBindings.call(gl("GL20", "glGetShaderInfoLog", String.class, int.class), shader);
                MemberBindings.call(gl("GL20", "glDeleteShader", void.class, int.class), shader);
                throw new IllegalStateException("World pass shader did not compile: " + log);
            }
            return shader;
        }

        /**
         * Every field goes back to 0, so allocate's size check fails and builds a new copy. The
         * history is marked unseeded.
         */
        private void releaseCopy() {
            if (framebuffer != 0) MemberBindings.call(deleteFramebuffer, framebuffer);
            if (copy != 0) MemberBindings.call(deleteTexture, copy);
            framebuffer = copy = copyWidth = copyHeight = 0;
            seeded = false;
        }

        /** Deletes the texture, framebuffer and program; the next use creates them again. */
        void release() {
            // The copy is deleted before the program, and each is deleted only if it exists, so
            // calling this twice is harmless.
            releaseCopy();
            if (program != 0) MemberBindings.call(deleteProgram, program);
            program = 0;
        }
    }
}
