/*
 * Runs one full-screen color pass over the world render target through reflected engine calls,
 * either as spatial world post effects or as motion blur that blends the previous frame. The
 * constructor resolves every type, method handle, bind-group layout and sampler once, against one
 * of two API families chosen by whether a backend object is passed. allocate must run before any
 * frame: it compiles the pipeline for the target's color format and creates the history texture
 * and uniform buffer. Each frame copies the target into the history texture and draws one triangle
 * that samples it, with settings uploaded from a reused buffer. reset drops only the history, and
 * release hands every GPU object to the retire consumer.
 */
package neutron.adapter.mc262.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.posteffects.WorldPostState;

/**
 * The handles and layout are fixed after construction, while the history texture, uniform buffer,
 * compiled pipeline and pass layout are mutable state shared by allocate, frame and release.
 */
final class PearlWorldColorPass {
    /**
     * Package prefix that type() uses for every API class when pearl is true.
     */
    private static final String API = "com.mojang.renderpearl.api.";
    /**
     * Builds a full-screen triangle from gl_VertexIndex alone, so drawing needs no vertex buffer:
     * indices 0, 1 and 2 give corners (0,0), (2,0) and (0,2), which become clip positions (-1,-1),
     * (3,-1) and (-1,3) and cover the whole screen.
     */
    private static final String VERTEX = """
            #version 330
            #extension GL_ARB_separate_shader_objects : require
            void main() {
                vec2 corner = vec2((gl_VertexIndex << 1) & 2, gl_VertexIndex & 2);
                gl_Position = vec4(corner * 2.0 - 1.0, 0.0, 1.0);
            }
            """;
    /**
     * Motion-blur shader: it fetches the history texel at the same pixel and emits it with alpha
     * HistoryWeight.x, which the blend state set for this mode uses as the weight of the previous
     * frame.
     */
    private static final String FRAGMENT = """
            #version 330
            #extension GL_ARB_separate_shader_objects : require
            uniform sampler2D History;
            layout(std140) uniform MotionBlurConfig { vec4 HistoryWeight; };
            layout(location = 0) out vec4 color;
            void main() {
                vec3 previous = texelFetch(History, ivec2(gl_FragCoord.xy), 0).rgb;
                color = vec4(previous, HistoryWeight.x);
            }
            """;

    /**
     * Selects world post effects (true) or motion blur (false), which fixes the binding names,
     * uniform size, fragment shader and blend state.
     */
    private final boolean spatial;
    /**
     * True when no backend object was given; this selects the API package prefix, the compile path
     * and the sampler binding method.
     */
    private final boolean pearl;
    /**
     * The backend's private pipeline cache. A missing key tells preparePipeline to recompile, and
     * releasePipeline removes entries from it.
     */
    private final Map<?, ?> vulkanPipelines;
    private final String inputName;
    private final String uniformName;
    private final String label;
    /**
     * 96 bytes holds the six vec4 fields of WorldPostConfig; 16 bytes holds the single vec4 of
     * MotionBlurConfig.
     */
    private final int uniformBytes;
    private final Object device;
    private final Object sampler;
    /**
     * Empty Snippet array, passed as the single argument of the pipeline builder factory.
     */
    private final Object snippetArray;
    private final Object layout;
    private final Object blend;
    private final Object triangles;
    private final Object pipelineId;
    private final int textureUsage;
    private final int bufferUsage;
    private final int colorWrites;
    private final Object compiler;
    private final MethodHandle simpleLayout;
    private final MethodHandle subpass;
    /**
     * Set only on the pearl explicit-pass compile path. When it is non-null, draw uses the
     * createRenderPass overload that takes a layout.
     */
    private Object passLayout;
    private final Class<?> shaders;
    private final MethodHandle colorState;
    private final MethodHandle pipelineBuilder;
    private final MethodHandle location;
    private final MethodHandle vertex;
    private final MethodHandle fragment;
    private final MethodHandle bindGroup;
    private final MethodHandle cull;
    private final MethodHandle colorTarget;
    private final MethodHandle topology;
    private final MethodHandle build;
    private final MethodHandle compile;
    private final MethodHandle finish;
    private final MethodHandle encoder;
    private final MethodHandle texture;
    private final MethodHandle view;
    private final MethodHandle format;
    private final MethodHandle buffer;
    private final MethodHandle slice;
    private final MethodHandle write;
    private final MethodHandle copy;
    private final MethodHandle pass;
    private final MethodHandle setPipeline;
    private final MethodHandle setSampler;
    private final MethodHandle setBuffer;
    private final MethodHandle draw;
    private final MethodHandle close;
    /**
     * Receives every GPU object this class stops using, so disposal is left to the caller.
     */
    private final Consumer<Object> retire;
    /**
     * Direct, native-order buffer reused on every draw as the source of the uniform upload.
     */
    private final ByteBuffer settings;
    /**
     * Same size and format as the target, because copyTextureToTexture copies the whole target
     * into it.
     */
    private Object history;
    private Object historyView;
    private Object uniforms;
    private Object uniformSlice;
    private Object pipeline;
    /**
     * Compared by identity with the format of the next request to decide whether the pipeline can
     * be reused.
     */
    private Object pipelineFormat;
    private int width;
    private int height;
    /**
     * True once history holds a frame; until then motion blur only copies and never blends.
     */
    private boolean seeded;

    /**
     * explicitPass selects the render-pass-layout API, where pipelines compile against a subpass
     * and color targets get their format from the pass layout.
     */
    PearlWorldColorPass(
            ClassLoader loader, Object device, Object vulkan, Consumer<Object> retire,
            boolean spatial, boolean explicitPass) throws ReflectiveOperationException {
        this.device = device;
        // Must be assigned before the first type() call, since type() reads it to pick the package
        // prefix.
        pearl = vulkan == null;
        if (pearl) {
            vulkanPipelines = null;
        } else {
            // Reads the private pipelineCache field through reflection, because its map is needed
            // to detect eviction and to remove compiled pipelines.
            Field cache = vulkan.getClass().getDeclaredField("pipelineCache");
            cache.setAccessible(true);
            vulkanPipelines = (Map<?, ?>) cache.get(vulkan);
        }
        this.retire = retire;
        this.spatial = spatial;
        // These names must match the sampler and uniform block names declared in the chosen
        // fragment shader, because binding happens by name.
        inputName = spatial ? "WorldColor" : "History";
        uniformName = spatial ? "WorldPostConfig" : "MotionBlurConfig";
        label = spatial ? "Neutron world post effects" : "Neutron Motion Blur";
        uniformBytes = spatial ? 96 : 16;
        settings = ByteBuffer.allocateDirect(uniformBytes).order(ByteOrder.nativeOrder());
        Class<?> gpu = type(loader, pearl ? "device.GpuDevice" : "systems.GpuDevice");
        Class<?> commands = type(loader, pearl ? "commands.CommandEncoder" : "systems.CommandEncoder");
        Class<?> renderPass = type(loader, pearl ? "commands.RenderPass" : "systems.RenderPass");
        Class<?> textureType = type(loader, "textures.GpuTexture");
        Class<?> viewType = type(loader, "textures.GpuTextureView");
        Class<?> samplerType = type(loader, "textures.GpuSampler");
        Class<?> bufferType = type(loader, "buffers.GpuBuffer");
        Class<?> sliceType = type(loader, "buffers.GpuBufferSlice");
        Class<?> formatType = type(loader, "GpuFormat");
        encoder = method(gpu, "createCommandEncoder");
        texture = method(gpu, "createTexture",
                String.class, int.class, formatType, int.class, int.class, int.class, int.class);
        view = method(gpu, "createTextureView", textureType);
        format = method(textureType, "getFormat");
        buffer = method(gpu, "createBuffer", Supplier.class, int.class, long.class);
        slice = method(bufferType, "slice");
        write = method(commands, "writeToBuffer", sliceType, ByteBuffer.class);
        copy = method(commands, "copyTextureToTexture",
                textureType, textureType, int.class, int.class, int.class, int.class,
                int.class, int.class, int.class);
        // Loaded without initialization; only its static getters are used.
        Class<?> renderSystem = Class.forName("com.mojang.blaze3d.systems.RenderSystem", false, loader);
        Class<?> subpassType = null;
        if (explicitPass) {
            Class<?> layoutType = type(loader, "pipeline.RenderPassLayout");
            subpassType = type(loader, "pipeline.RenderPassLayout$Subpass");
            simpleLayout = method(layoutType, "simple", String.class, formatType, int.class);
            subpass = method(layoutType, "subpass", int.class);
            pass = method(commands, "createRenderPass", Supplier.class, layoutType, viewType, Optional.class);
            // In explicit-pass mode, compilation goes through the render system's pipeline builder
            // instead of the device.
            compiler = MemberBindings.call(method(renderSystem, "getPipelineBuilder"));
        } else {
            subpass = null;
            simpleLayout = null;
            pass = method(commands, "createRenderPass", Supplier.class, viewType, Optional.class);
            compiler = device;
        }
        // Binding the sampled history texture uses setUniform under pearl and bindTexture
        // otherwise, with the same argument list in both.
        setSampler = method(renderPass, pearl ? "setUniform" : "bindTexture",
                String.class, viewType, samplerType);
        setBuffer = method(renderPass, "setUniform", String.class, bufferType);
        draw = method(renderPass, "draw", int.class, int.class, int.class, int.class);
        close = method(renderPass, "close");
        // Copy-destination usage lets copyTextureToTexture fill the history, and texture-binding
        // usage lets the shader sample it.
        textureUsage = flag(textureType, "USAGE_COPY_DST")
                | flag(textureType, "USAGE_TEXTURE_BINDING");
        // The uniform buffer is written by a copy and bound as a uniform block, so both flags are
        // needed.
        bufferUsage = flag(bufferType, "USAGE_COPY_DST") | flag(bufferType, "USAGE_UNIFORM");
        Class<?> pipelineType = explicitPass
                ? loader.loadClass("com.mojang.blaze3d.pipeline.RenderPipeline")
                : type(loader, "pipeline.RenderPipeline");
        Class<?> builder = loader.loadClass(pipelineType.getName() + "$Builder");
        Class<?> compiled = type(loader, "pipeline.CompiledRenderPipeline");
        Class<?> pending = pearl ? type(loader, "pipeline.CompiledRenderPipeline$Pending") : null;
        Class<?> targets = type(loader, "pipeline.ColorTargetState");
        Class<?> layouts = type(loader, "pipeline.BindGroupLayout");
        Class<?> uniformsType = type(loader, pearl ? "pipeline.UniformType" : "shaders.UniformType");
        shaders = explicitPass
                ? loader.loadClass("com.mojang.blaze3d.pipeline.ShaderSource")
                : type(loader, pearl ? "pipeline.ShaderSource" : "shaders.ShaderSource");
        snippetArray = Array.newInstance(
                loader.loadClass(pipelineType.getName() + "$Snippet"), 0);
        // asFixedArity keeps the snippet array as one argument instead of spreading it as varargs.
        pipelineBuilder = method(pipelineType, "builder", snippetArray.getClass()).asFixedArity();
        Class<?> identifier = Class.forName("net.minecraft.resources.Identifier", false, loader);
        // One identifier serves as location, vertex shader id and fragment shader id; the
        // shader-source proxy chooses the source by shader type, not by id.
        pipelineId = MemberBindings.call(
                method(identifier, "fromNamespaceAndPath", String.class, String.class),
                "neutron", spatial ? "world_post" : "motion_blur");
        location = method(builder, "withLocation", identifier);
        vertex = method(builder, "withVertexShader", identifier);
        fragment = method(builder, "withFragmentShader", identifier);
        bindGroup = method(builder, "withBindGroupLayout", layouts);
        cull = method(builder, "withCull", boolean.class);
        colorTarget = method(builder, "withColorTargetState", targets);
        Class<?> primitive = type(loader, pearl ? "pipeline.PrimitiveTopology" : "PrimitiveTopology");
        topology = method(builder, "withPrimitiveTopology", primitive);
        triangles = primitive.getField("TRIANGLES").get(null);
        build = method(builder, "build");
        // Three compile routes: through the builder with a subpass, asynchronously on the pearl
        // device, or as a backend precompile whose result is checked with isValid.
        compile = explicitPass
                ? method(compiler.getClass(), "compilePipeline",
                        pipelineType, subpassType, shaders, Executor.class)
                : pearl
                ? method(gpu, "compilePipeline", pipelineType, shaders, Executor.class)
                : method(gpu, "precompilePipeline", pipelineType, shaders);
        // Under pearl this turns the pending compile into the compiled pipeline; otherwise it
        // reports whether the precompiled pipeline is valid.
        finish = pearl ? method(pending, "finishCompile") : method(compiled, "isValid");
        setPipeline = method(renderPass, "setPipeline", pearl ? compiled : pipelineType);
        // The explicit-pass constructor has no format parameter, so preparePipeline passes the
        // color format only when simpleLayout is null.
        colorState = MethodHandles.publicLookup().unreflectConstructor(explicitPass
                ? targets.getConstructor(Optional.class, int.class)
                : targets.getConstructor(Optional.class, formatType, int.class));
        colorWrites = flag(targets, "WRITE_COLOR");
        blend = type(loader, "pipeline.BlendFunction").getField("TRANSLUCENT").get(null);
        // The layout binds the input texture first and the uniform block second, under the names
        // chosen above.
        Object layoutBuilder = MemberBindings.call(method(layouts, "builder"));
        MethodHandle withUniform = method(layoutBuilder.getClass(), "withUniform", String.class, uniformsType);
        if (pearl) {
            MemberBindings.call(withUniform, layoutBuilder, inputName,
                    uniformsType.getField("COMBINED_IMAGE_SAMPLER").get(null));
        } else {
            MemberBindings.call(method(layoutBuilder.getClass(), "withSampler", String.class),
                    layoutBuilder, inputName);
        }
        MemberBindings.call(withUniform, layoutBuilder, uniformName,
                uniformsType.getField("UNIFORM_BUFFER").get(null));
        layout = MemberBindings.call(method(layoutBuilder.getClass(), "build"), layoutBuilder);
        Class<?> filter = type(loader, "textures.FilterMode");
        // Nearest, clamp-to-edge sampler from the shared cache; the shaders read exact texels with
        // texelFetch.
        Object samplers = MemberBindings.call(method(renderSystem, "getSamplerCache"));
        sampler = MemberBindings.call(method(samplers.getClass(),
                "getClampToEdge", filter), samplers, filter.getField("NEAREST").get(null));
    }

    /**
     * Prefixes the name with the pearl API package or with the blaze3d package.
     */
    private Class<?> type(ClassLoader loader, String name) throws ClassNotFoundException {
        return Class.forName((pearl ? API : "com.mojang.blaze3d.") + name, false, loader);
    }

    /**
     * Only public members are reachable, because both getMethod and the public lookup are limited
     * to them.
     */
    private static MethodHandle method(Class<?> owner, String name, Class<?>... args)
            throws ReflectiveOperationException {
        return MethodHandles.publicLookup().unreflect(owner.getMethod(name, args));
    }

    /**
     * Reads a static int constant, for example a usage flag.
     */
    private static int flag(Class<?> owner, String name) throws ReflectiveOperationException {
        return owner.getField(name).getInt(null);
    }

    /**
     * Reuses the compiled pipeline while the format object is the same and, on the backend path,
     * its cache still holds the key; otherwise it releases the pipeline and compiles again.
     */
    private void preparePipeline(Object colorFormat) {
        if (pipeline != null && pipelineFormat == colorFormat
                && (pearl || vulkanPipelines.containsKey(pipeline))) {
            return;
        }
        // The old pipeline goes to retire before the new one is built, so a failed compile leaves
        // pipeline null.
        releasePipeline();
        Object builder = MemberBindings.call(pipelineBuilder, snippetArray);
        MemberBindings.call(location, builder, pipelineId);
        MemberBindings.call(vertex, builder, pipelineId);
        MemberBindings.call(fragment, builder, pipelineId);
        MemberBindings.call(bindGroup, builder, layout);
        MemberBindings.call(cull, builder, false);
        MemberBindings.call(topology, builder, triangles);
        // Spatial effects replace the target pixels and use no blend; motion blur blends the
        // history over the target.
        Optional<Object> blendState = spatial ? Optional.empty() : Optional.of(blend);
        MemberBindings.call(colorTarget, builder, simpleLayout == null
                ? MemberBindings.call(colorState, blendState, colorFormat, colorWrites)
                : MemberBindings.call(colorState, blendState, colorWrites));
        Object descriptor = MemberBindings.call(build, builder);
        // Serves the embedded GLSL sources instead of loading shader resources.
        Object source = Proxy.newProxyInstance(
                shaders.getClassLoader(), new Class<?>[]{shaders}, (proxy, method, args) -> switch (method.getName()) {
                    // In the spatial shader, Effect.y sets saturation, Row0 to Row2 form a color
                    // matrix, Effect.z enables the edge overlay, and Effect.x sets the neighbor
                    // offset of an 18-weight kernel mixed in by Effect.w.
                    case "getShader", "get" -> "VERTEX".equals(((Enum<?>) args[1]).name())
                            ? VERTEX
                            : spatial ? """
                            #version 330
                            #extension GL_ARB_separate_shader_objects : require
                            uniform sampler2D WorldColor;
                            layout(std140) uniform WorldPostConfig { vec4 Effect; vec4 Row0; vec4 Row1; vec4 Row2; vec4 Overlay; vec4 Background; };
                            layout(location=0) out vec4 color;
                            vec4 scene(ivec2 p) { return texelFetch(WorldColor, p, 0); }
                            vec3 adjustedColor(vec3 rgb, ivec2 p, ivec2 size) {
                                float luma = dot(rgb, vec3(0.2126, 0.7152, 0.0722));
                                vec4 adjusted = vec4(mix(vec3(luma), rgb, Effect.y), 1.0);
                                rgb = vec3(dot(Row0, adjusted), dot(Row1, adjusted), dot(Row2, adjusted));
                                vec2 ndc = (vec2(p) + 0.5) * 2.0 / vec2(size) - 1.0;
                                float edge = Effect.z > 0.0 ? smoothstep(0.45, 1.5, dot(ndc, ndc)) : 1.0;
                                return mix(clamp(rgb, 0.0, 1.0), Overlay.rgb, edge * Overlay.a);
                            }

                            vec3 neighbor(ivec2 p, ivec2 d, ivec2 size) {
                                ivec2 q = clamp(p + d, ivec2(0), size - 1);
                                return adjustedColor(scene(q).rgb, q, size);
                            }

                            vec4 worldColor(ivec2 p, ivec2 size) {
                                vec4 original = scene(p);
                                vec3 center = adjustedColor(original.rgb, p, size);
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
                                return vec4(rgb, original.a);
                            }
                            void main() {
                                color = worldColor(ivec2(gl_FragCoord.xy), textureSize(WorldColor, 0));
                            }
                            """ : FRAGMENT;
                    // There are no includes, and close has nothing to free.
                    case "getInclude", "close" -> null;
                    case "toString" -> label;
                    // Identity-based hashCode and equals keep the proxy usable as a map key.
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    // Any other interface method fails loudly instead of returning a default.
                    default -> throw new UnsupportedOperationException(method.getName());
        });
        if (pearl) {
            // The inline executor makes compile work run on the calling thread; join still waits
            // for the future in either case.
            Executor executor = Runnable::run;
            CompletableFuture<?> submitted;
            if (simpleLayout == null) {
                submitted = (CompletableFuture<?>) MemberBindings.call(compile, compiler, descriptor, source, executor);
            } else {
                // Pass layout with one color attachment in the target format; the pipeline
                // compiles against its subpass 0, and draw later opens passes with this same
                // layout.
                passLayout = MemberBindings.call(simpleLayout, label, colorFormat, 1);
                submitted = (CompletableFuture<?>) MemberBindings.call(compile, compiler, descriptor,
                        MemberBindings.call(subpass, passLayout, 0), source, executor);
            }
            Object pending = submitted.join();
            // The compiled pipeline, not the descriptor, is what setPipeline takes on this path.
            pipeline = MemberBindings.call(finish, pending);
        } else {
            // On the backend path the descriptor itself is stored as the pipeline, because
            // setPipeline takes the pipeline type here and the backend cache is keyed by it.
            Object compiled = MemberBindings.call(compile, device, descriptor, source);
            if (compiled != null && (Boolean) MemberBindings.call(finish, compiled)) {
                pipeline = descriptor;
            }
        }
        // Both paths leave pipeline null when compilation fails, which turns into this exception.
        if (pipeline == null) {
            throw new IllegalStateException(label + " pipeline did not compile");
        }
        pipelineFormat = colorFormat;
    }

    /**
     * Records the size used by every later copy, compiles or reuses the pipeline for the target's
     * format, and creates a history texture of the same size and format. The uniform buffer is
     * created only on the first call and survives reset.
     */
    void allocate(Object target, int width, int height) {
        this.width = width;
        this.height = height;
        Object colorFormat = MemberBindings.call(format, target);
        preparePipeline(colorFormat);
        // The last two arguments are passed as 1.
        history = MemberBindings.call(texture, device, label + " copy", textureUsage,
                colorFormat, width, height, 1, 1);
        historyView = MemberBindings.call(view, device, history);
        if (uniforms == null) {
            uniforms = MemberBindings.call(buffer, device, (Supplier<String>) () -> label + " uniforms",
                    bufferUsage, (long) uniformBytes);
            uniformSlice = MemberBindings.call(slice, uniforms);
        }
    }

    /**
     * Motion blur: with weight 0.3, the history is drawn over the target at alpha 0.3, and the
     * blended result is then copied into history, so earlier frames keep contributing. The first
     * frame after reset, or a weight of 0, only copies.
     */
    void frame(Object target, Object targetView, float previousWeight) {
        Object command = MemberBindings.call(encoder, device);
        if (seeded && previousWeight > 0.0F) {
            // Offset 0 is HistoryWeight.x; the rest of the 16 bytes is not read by the shader.
            settings.putFloat(0, previousWeight);
            draw(command, targetView);
        }
        copy(command, target);
        seeded = true;
    }

    /**
     * Spatial effects copy first because the shader samples the copy while writing into the
     * target, so it never reads the texture it renders to.
     */
    void frame(Object target, Object targetView, WorldPostState.Frame effects) {
        Object command = MemberBindings.call(encoder, device);
        copy(command, target);
        effects.write(settings);
        draw(command, targetView);
    }

    /**
     * Copies the full width-by-height area from the target origin into the history origin.
     */
    private void copy(Object command, Object target) {
        MemberBindings.call(copy, command, target, history,
                0, 0, 0, 0, 0, width, height);
    }

    /**
     * Calls preparePipeline again so a pipeline evicted from the backend cache is recompiled
     * before use. The uniform upload is recorded on the same encoder before the pass opens.
     */
    private void draw(Object command, Object targetView) {
        preparePipeline(pipelineFormat);
        MemberBindings.call(write, command, uniformSlice, settings);
        Supplier<String> name = () -> label;
        Object renderPass = passLayout == null
                ? MemberBindings.call(pass, command, name, targetView, Optional.empty())
                : MemberBindings.call(pass, command,
                        name, passLayout, targetView, Optional.empty());
        try {
            MemberBindings.call(setPipeline, renderPass, pipeline);
            MemberBindings.call(setSampler, renderPass, inputName, historyView, sampler);
            MemberBindings.call(setBuffer, renderPass, uniformName, uniforms);
            // Three vertices and one instance draw the full-screen triangle from the vertex
            // shader.
            MemberBindings.call(draw, renderPass, 3, 1, 0, 0);
        } finally {
            // The pass is closed even when binding or drawing throws.
            MemberBindings.call(close, renderPass);
        }
    }

    /**
     * The view is retired before its texture. Clearing seeded makes the next motion-blur frame
     * only refill the history, while the pipeline and uniform buffer are kept.
     */
    void reset() {
        if (historyView != null) {
            retire.accept(historyView);
        }
        if (history != null) {
            retire.accept(history);
        }
        historyView = null;
        history = null;
        seeded = false;
    }

    /**
     * On the backend path, removing the key from the cache yields the compiled object to retire;
     * if the entry is already gone, nothing is retired.
     */
    private void releasePipeline() {
        if (pipeline != null) {
            Object compiled = pearl
                    ? pipeline
                    : vulkanPipelines.remove(pipeline);
            if (compiled != null) {
                retire.accept(compiled);
            }
        }
        pipelineFormat = null;
        pipeline = null;
    }

    /**
     * Retires the history, then the uniform buffer, then the pipeline; allocate must run again
     * before any further frame.
     */
    void release() {
        reset();
        if (uniforms != null) {
            retire.accept(uniforms);
        }
        uniformSlice = null;
        uniforms = null;
        releasePipeline();
    }
}
