/*
 * Draws rounded fills, rings and blurred shadows in the host GUI by reaching its render classes
 * through reflection. The constructor resolves every class, field and method once, passing names
 * through the NameResolver when one is given. It also builds a custom render pipeline whose
 * shaders come from an in-memory proxy source. Each submit call runs register, which compiles the
 * pipeline into the active pipeline cache on first use, then adds a proxy GUI element whose
 * buildVertices writes one quad with the shape parameters packed into vertex attributes. close
 * later removes the pipeline from every cache it entered, inside a scheduled, fenced task.
 */
package neutron.adapter.common.draw;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.core.render.UiFill;
import neutron.core.render.UiShaders;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;
import neutron.spi.NameResolver;

final class DeferredGuiShapes implements ExtractorDraw.ShapeSubmission {
    private static final String PEARL = "com.mojang.renderpearl.api.";
    private static final String BLAZE = "com.mojang.blaze3d.";
    /**
     * Returned as the shader source proxy's toString.
     */
    private static final String ID = "neutron:gui_fill";

    private final boolean pearl;
    /**
     * close hands its retirement work to fence, and that call is itself wrapped in a task given to
     * schedule, so removal runs only after both have passed it on.
     */
    private final Consumer<Runnable> fence;
    private final Consumer<Runnable> schedule;
    /**
     * Caches this instance inserted the pipeline into, drained by close; weak keys let a discarded
     * cache be collected without close.
     */
    private final Set<Object> caches = Collections.newSetFromMap(new WeakHashMap<>());
    private final Object descriptor, source, device, noTexture;
    private final Object deviceCache, elementPipeline, cacheKey;
    private final Object subpass;
    private final Class<?> element;
    private final Field state, scissors, entries, currentCache, fallbackCache;
    private final Method pipeline, textureSetupMethod, scissorArea, boundsMethod, peek;
    private final Method compile, finish, insert, program, close;
    private final Method add, intersect;
    private final Method vertex, color, uv, uv1, uv2, uv3, lineWidth, buildVertices;
    private final Constructor<?> rectangle;

    /**
     * A null names means every name is used as written, and the extractor-era class and package
     * names are chosen; otherwise the GuiGraphics/render.state names are mapped through the
     * resolver. vanillaFormat picks the element-based vertex format over the attribute-based one.
     * Any missing class or member aborts construction with ReflectiveOperationException.
     */
    DeferredGuiShapes(
            ClassLoader loader,
            Consumer<Runnable> fence,
            Consumer<Runnable> schedule,
            boolean pearl,
            boolean vanillaFormat,
            NameResolver names) throws ReflectiveOperationException {
        this.pearl = pearl;
        this.fence = fence;
        this.schedule = schedule;
        Class<?> render = loader.loadClass("com.mojang.blaze3d.systems.RenderSystem");
        String minecraft = "net.minecraft.client.gui.";
        String rectangleName = minecraft + "navigation.ScreenRectangle";
        // JVM type descriptor built from the dotted name, e.g.
        // "Lnet/minecraft/client/gui/navigation/ScreenRectangle;", reused inside the method
        // descriptors that the resolver keys need.
        String rectangleType = "L" + rectangleName.replace('.', '/') + ";";
        String stateRoot = names == null ? "net.minecraft.client.renderer.state.gui." : minecraft + "render.state.";
        String graphicsName = minecraft + (names == null ? "GuiGraphicsExtractor" : "GuiGraphics");
        String renderStateName = stateRoot + "GuiRenderState";
        String elementName = stateRoot + "GuiElementRenderState";
        String textureName = minecraft + "render.TextureSetup";
        String consumerName = "com.mojang.blaze3d.vertex.VertexConsumer";
        String consumerType = "L" + consumerName.replace('.', '/') + ";";
        Class<?> graphics = type(loader, names, graphicsName);
        Class<?> graphicsState = type(loader, names, renderStateName);
        element = type(loader, names, elementName);
        Class<?> rectangle = type(loader, names, rectangleName);
        this.rectangle = rectangle.getConstructor(int.class, int.class, int.class, int.class);
        Class<?> texture = type(loader, names, textureName);
        // Static factory invoked once; the same object is returned by every submitted element.
        noTexture = texture.getMethod(name(
                names, textureName, "noTexture", "()Lnet/minecraft/client/gui/render/TextureSetup;")).invoke(null);
        state = field(graphics, name(names, graphicsName, "guiRenderState", ""));
        scissors = field(graphics, name(names, graphicsName, "scissorStack", ""));
        // peek is looked up on the declared type of the scissorStack field and made accessible,
        // since it may be non-public.
        peek = scissors.getType().getDeclaredMethod(name(
                names, graphicsName + "$ScissorStack", "peek", "()" + rectangleType));
        peek.setAccessible(true);
        String addName = names == null ? "addGuiElement" : "submitGuiElement";
        add = graphicsState.getMethod(name(names, renderStateName, addName,
                "(L" + elementName.replace('.', '/') + ";)V"), element);
        intersect = rectangle.getMethod(name(
                names, rectangleName, "intersection",
                "(" + rectangleType + ")" + rectangleType), rectangle);

        Class<?> consumer = type(loader, names, consumerName);
        vertex = consumer.getMethod(name(names, consumerName, "addVertex",
                "(FFF)" + consumerType), float.class, float.class, float.class);
        color = consumer.getMethod(name(names, consumerName, "setColor",
                "(I)" + consumerType), int.class);
        uv = consumer.getMethod(name(names, consumerName, "setUv",
                "(FF)" + consumerType), float.class, float.class);
        uv1 = consumer.getMethod(name(names, consumerName, "setUv1",
                "(II)" + consumerType), int.class, int.class);
        uv2 = consumer.getMethod(name(names, consumerName, "setUv2",
                "(II)" + consumerType), int.class, int.class);
        // With pearl the third texture slot is setUv3(float, float), looked up without the
        // resolver; otherwise it is setNormal(float, float, float). emit calls it with the
        // matching arity.
        uv3 = pearl
                ? consumer.getMethod("setUv3", float.class, float.class)
                : consumer.getMethod(name(names, consumerName, "setNormal",
                "(FFF)" + consumerType), float.class, float.class, float.class);
        lineWidth = consumer.getMethod(name(names, consumerName, "setLineWidth",
                "(F)" + consumerType), float.class);
        buildVertices = element.getMethod(name(
                names, elementName, "buildVertices",
                "(" + consumerType + ")V"), consumer);
        pipeline = element.getMethod(name(
                names, elementName, "pipeline",
                "()Lcom/mojang/blaze3d/pipeline/RenderPipeline;"));
        textureSetupMethod = element.getMethod(name(
                names, elementName, "textureSetup",
                "()Lnet/minecraft/client/gui/render/TextureSetup;"));
        scissorArea = element.getMethod(name(names, elementName, "scissorArea", "()" + rectangleType));
        boundsMethod = element.getMethod(name(
                names, stateRoot + "ScreenArea", "bounds", "()" + rectangleType));

        String packagePrefix = pearl ? PEARL : BLAZE;
        Class<?> guiPipeline = this.pipeline.getReturnType();
        // pass is true when pipeline() returns GuiPipeline; it switches the descriptor classes to
        // BLAZE, the device getter to getPipelineBuilder, the cache key to PipelineCache$Key and
        // the element pipeline to a GuiPipeline wrapper.
        boolean pass = guiPipeline.getName().equals(minecraft + "GuiPipeline");
        String pipelinePackage = pass ? BLAZE : packagePrefix;
        Class<?> pipelineDescriptor = loader.loadClass(pipelinePackage + "pipeline.RenderPipeline");
        Class<?> compiled = loader.loadClass(packagePrefix + "pipeline.CompiledRenderPipeline");
        Class<?> gpu = loader.loadClass(packagePrefix + (pearl ? "device." : "systems.") + "GpuDevice");
        Class<?> shaderSource = type(loader, names, pipelinePackage
                + (pearl ? "pipeline." : "shaders.") + "ShaderSource");

        Field currentField = null, fallbackField = null, entriesField;
        Method insertMethod = null, compileMethod, finishMethod, programMethod, closeMethod;
        Object deviceHolder = null;
        device = render.getMethod(pass ? "getPipelineBuilder" : "getDevice").invoke(null);
        Constructor<?> key = null;
        // Under pearl the caches are static RenderSystem fields, current then fallback.
        // Compilation returns a future of a Pending that finishCompile completes, and pipelines
        // are closed through UncheckedAutoCloseable.close.
        if (pearl) {
            currentField = field(render, "currentPipelineCache");
            fallbackField = field(render, "fallbackPipelineCache");
            Class<?> cache = currentField.getType();
            entriesField = field(cache, "cache");
            if (pass) {
                Object layouts = loader.loadClass("net.minecraft.client.renderer.RenderPassLayouts")
                        .getField("COLOR_ONLY").get(null);
                Class<?> subpassClass = loader.loadClass(packagePrefix + "pipeline.RenderPassLayout$Subpass");
                // Subpass 0 of the COLOR_ONLY layout; it is passed to both the cache key and
                // compilePipeline.
                subpass = layouts.getClass().getMethod("subpass", int.class).invoke(layouts, 0);
                Class<?> keyClass = loader.loadClass("com.mojang.blaze3d.pipeline.PipelineCache$Key");
                key = keyClass.getConstructor(pipelineDescriptor, subpassClass);
                insertMethod = cache.getMethod("insert", keyClass, compiled);
                compileMethod = device.getClass().getMethod("compilePipeline",
                        pipelineDescriptor, subpassClass, shaderSource, Executor.class);
            } else {
                subpass = null;
                insertMethod = cache.getMethod("insert", pipelineDescriptor, compiled);
                compileMethod = gpu.getMethod("compilePipeline",
                        pipelineDescriptor, shaderSource, Executor.class);
            }
            Class<?> pending = loader.loadClass(packagePrefix + "pipeline.CompiledRenderPipeline$Pending");
            finishMethod = pending.getMethod("finishCompile");
            Class<?> closeable = loader.loadClass("com.mojang.renderpearl.util.UncheckedAutoCloseable");
            closeMethod = closeable.getMethod("close");
            programMethod = null;
        } else {
            // Without pearl the cache is a map field on the device holder, read from the GpuDevice
            // backend field only when names is null. precompilePipeline compiles and isValid
            // reports success.
            subpass = null;
            deviceHolder = names == null ? field(gpu, "backend").get(device) : device;
            entriesField = field(deviceHolder.getClass(), name(
                    names, "com.mojang.blaze3d.opengl.GlDevice", "pipelineCache", ""));
            compileMethod = gpu.getMethod("precompilePipeline", pipelineDescriptor, shaderSource);
            finishMethod = compiled.getMethod("isValid");
            // A GlDevice holder retires a pipeline by closing its program(); any other holder
            // calls destroy on the VulkanRenderPipeline itself, and close() chooses between them
            // by whether program is null.
            if (names != null || deviceHolder.getClass().getName().equals(
                    "com.mojang.blaze3d.opengl.GlDevice")) {
                Class<?> glPipeline = type(
                        loader, names, "com.mojang.blaze3d.opengl.GlRenderPipeline");
                programMethod = glPipeline.getMethod(name(
                        names, "com.mojang.blaze3d.opengl.GlRenderPipeline",
                        "program", "()Lcom/mojang/blaze3d/opengl/GlProgram;"));
                closeMethod = programMethod.getReturnType().getMethod("close");
            } else {
                programMethod = null;
                Class<?> vulkanPipeline = loader.loadClass(
                        "com.mojang.blaze3d.vulkan.VulkanRenderPipeline");
                closeMethod = vulkanPipeline.getMethod("destroy");
            }
        }
        // The branches fill locals first because each final field must be assigned exactly once.
        insert = insertMethod;
        entries = entriesField;
        deviceCache = deviceHolder;
        currentCache = currentField;
        fallbackCache = fallbackField;
        compile = compileMethod;
        finish = finishMethod;
        program = programMethod;
        close = closeMethod;

        // RenderPipeline.builder takes a varargs array whose element type is known only at
        // runtime, so a one-slot array is made reflectively and filled with GLOBALS_SNIPPET or
        // GUI_SNIPPET.
        Class<?> snippet = loader.loadClass(pipelinePackage + "pipeline.RenderPipeline$Snippet");
        Object snippets = Array.newInstance(snippet, 1);
        String pipelinesName = pass ? "net.minecraft.client.renderer.pipeline.RenderPipelines"
                : "net.minecraft.client.renderer.RenderPipelines";
        Class<?> pipelines = type(loader, names, pipelinesName);
        String snippetMember = pass ? "GLOBALS_SNIPPET" : "GUI_SNIPPET";
        Field snippetField = field(pipelines, name(names, pipelinesName, snippetMember, ""));
        Array.set(snippets, 0, snippetField.get(null));
        Method builderFactory = pipelineDescriptor.getMethod("builder", snippets.getClass());
        Object builder = builderFactory.invoke(null, snippets);
        Class<?> builderClass = builder.getClass();
        // The pass pipeline also gets PROJECTION and DYNAMIC_TRANSFORMS bind groups, the first
        // colour target of GuiPipeline.DEFAULT, quad topology and culling off.
        if (pass) {
            Class<?> layouts = loader.loadClass("net.minecraft.client.renderer.BindGroupLayouts");
            Class<?> layout = loader.loadClass(
                    "com.mojang.renderpearl.api.pipeline.BindGroupLayout");
            Method bindGroup = builderClass.getMethod("withBindGroupLayout", layout);
            bindGroup.invoke(builder, layouts.getField("PROJECTION").get(null));
            bindGroup.invoke(builder, layouts.getField("DYNAMIC_TRANSFORMS").get(null));
            Object defaultPipeline = guiPipeline.getMethod("pipeline")
                    .invoke(guiPipeline.getField("DEFAULT").get(null));
            Object colorTarget = ((List<?>) pipelineDescriptor.getMethod("getColorTargetStates")
                    .invoke(defaultPipeline)).get(0);
            builderClass.getMethod("withColorTargetState", colorTarget.getClass())
                    .invoke(builder, colorTarget);
            Class<?> topology = loader.loadClass(
                    "com.mojang.renderpearl.api.pipeline.PrimitiveTopology");
            builderClass.getMethod("withPrimitiveTopology", topology)
                    .invoke(builder, topology.getField("QUADS").get(null));
            builderClass.getMethod("withCull", boolean.class).invoke(builder, false);
        }
        Class<?> identifier = type(
                loader, names, "net.minecraft.resources.Identifier");
        Method identifierFactory = identifier.getMethod(name(
                names, "net.minecraft.resources.Identifier", "fromNamespaceAndPath",
                "(Ljava/lang/String;Ljava/lang/String;)Lnet/minecraft/resources/Identifier;"),
                String.class, String.class);
        // One identifier serves as location, vertex shader and fragment shader; the proxy source
        // ignores it and picks the text by shader type.
        Object shaderId = identifierFactory.invoke(null, "neutron", "gui_fill");
        builderClass.getMethod("withLocation", identifier).invoke(builder, shaderId);
        builderClass.getMethod("withVertexShader", identifier).invoke(builder, shaderId);
        builderClass.getMethod("withFragmentShader", identifier).invoke(builder, shaderId);
        Class<?> format = loader.loadClass(pipelinePackage + "vertex.VertexFormat");
        // Seven attributes in the same order emit writes them per vertex; the sixth is UV3 or
        // Normal to match the uv3 lookup.
        String[] attributes = {
                "Position", "Color", "UV0", "UV1", "UV2", pearl ? "UV3" : "Normal", "LineWidth"
        };
        // The element-based format maps each name to a VertexFormatElement constant, calls
        // padding(1) right after NORMAL, and uses QUADS mode.
        if (vanillaFormat) {
            Object formatBuilder = format.getMethod("builder").invoke(null);
            Class<?> vertexElement = loader.loadClass(packagePrefix + "vertex.VertexFormatElement");
            Method addAttribute = formatBuilder.getClass().getMethod("add", String.class, vertexElement);
            String[] elements = {
                    "POSITION", "COLOR", "UV0", "UV1", "UV2", pearl ? "UV3" : "NORMAL", "LINE_WIDTH"
            };
            for (int i = 0; i < attributes.length; i++) {
                addAttribute.invoke(formatBuilder, attributes[i], vertexElement.getField(elements[i]).get(null));
                if (elements[i].equals("NORMAL")) {
                    formatBuilder.getClass().getMethod("padding", int.class).invoke(formatBuilder, 1);
                }
            }
            String modeName = packagePrefix + "vertex.VertexFormat$Mode";
            Class<?> mode = type(loader, names, modeName);
            Method buildFormat = formatBuilder.getClass().getMethod("build");
            Method withFormat = builderClass.getMethod("withVertexFormat", format, mode);
            withFormat.invoke(builder, buildFormat.invoke(formatBuilder),
                    mode.getField(name(names, modeName, "QUADS", "")).get(null));
        } else {
            // The value 0 is passed both to builder(int) and as the int argument of
            // withVertexBinding; each attribute gets the GpuFormat listed at the same index.
            int stride = 0;
            Object formatBuilder = format.getMethod("builder", int.class).invoke(null, stride);
            Class<?> gpuFormat = loader.loadClass(packagePrefix + "GpuFormat");
            Method addAttribute = formatBuilder.getClass().getMethod("addAttribute", String.class, gpuFormat);
            String[] formats = {
                    "RGB32_FLOAT", "RGBA8_UNORM", "RG32_FLOAT", "RG16_SINT",
                    "RG16_SINT", pearl ? "RG32_FLOAT" : "RGBA8_SNORM", "R32_FLOAT"
            };
            for (int i = 0; i < attributes.length; i++) {
                addAttribute.invoke(formatBuilder, attributes[i], gpuFormat.getField(formats[i]).get(null));
            }
            builderClass.getMethod("withVertexBinding", int.class, format)
                    .invoke(builder, stride, formatBuilder.getClass().getMethod("build").invoke(formatBuilder));
        }
        Method build = builderClass.getMethod("build");
        descriptor = build.invoke(builder);
        // cacheKey is the exact key that register looks up and close removes, so both always
        // agree.
        cacheKey = key == null ? descriptor : key.newInstance(descriptor, subpass);
        // GUI elements report this from pipeline(): a GuiPipeline wrapping the descriptor when
        // pass is true, otherwise the descriptor itself.
        elementPipeline = pass
                ? guiPipeline.getMethod("of", Supplier.class).invoke(null,
                (Supplier<Object>) () -> descriptor)
                : descriptor;
        String vertex = UiShaders.source(pearl ? "pearl-fill.vert" : "blaze-fill.vert");
        String fragment = UiShaders.deferredShapes(pearl);
        // In-memory shader source serving only the fill shader pair.
        source = Proxy.newProxyInstance(
                loader, new Class<?>[]{shaderSource}, (proxy, method, params) -> switch (method.getName()) {
            // params[1] is a shader-type enum; the VERTEX constant gets the vertex text and every
            // other constant gets the fragment text.
            case "getShader", "get" -> "VERTEX".equals(((Enum<?>) params[1]).name())
                    ? vertex
                    : fragment;
            case "getInclude", "close" -> null;
            case "toString" -> ID;
            // Any other call, including equals and hashCode, throws.
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }

    /**
     * Converts to slash form for the resolver and back to dots for loading, e.g. "a.b.C" becomes
     * "a/b/C", is mapped, then is loaded under the dotted result.
     */
    private static Class<?> type(ClassLoader loader, NameResolver names, String type)
            throws ClassNotFoundException {
        String owner = type.replace('.', '/');
        String renamed = names == null ? owner : names.className(owner);
        return loader.loadClass(renamed.replace('/', '.'));
    }

    /**
     * The resolver key is "owner/path#name" plus the descriptor, e.g.
     * ".../VertexConsumer#setColor(I)L.../VertexConsumer;"; field lookups pass an empty
     * descriptor.
     */
    private static String name(
            NameResolver names, String type, String name, String descriptor) {
        return names == null ? name : names.memberName(
                type.replace('.', '/') + "#" + name + descriptor);
    }

    /**
     * Only fields declared on owner itself are found, not inherited ones.
     */
    private static Field field(Class<?> owner, String name)
            throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Returns false when no cache exists, so the submit methods report the shape as not drawn;
     * true once the pipeline is present in the active cache.
     */
    private boolean register() throws ReflectiveOperationException {
        Object cache;
        if (pearl) {
            cache = currentCache.get(null);
            if (cache == null) {
                cache = fallbackCache.get(null);
            }
        } else {
            cache = deviceCache;
        }
        if (cache == null) return false;

        Map<Object, Object> entries = (Map<Object, Object>) this.entries.get(cache);
        // The key check makes compilation happen once per cache; a cache joins caches only on the
        // call that compiles into it.
        if (entries.containsKey(cacheKey)) return true;
        caches.add(cache);

        if (pearl) {
            // An inline executor makes compilation finish on the calling thread, and join then
            // blocks until the future completes.
            Executor executor = Runnable::run;
            Object future = subpass == null
                    ? compile.invoke(device, descriptor, source, executor)
                    : compile.invoke(device, descriptor, subpass, source, executor);
            future = ((CompletableFuture<?>) future).join();
            // finishCompile yields the compiled pipeline, or null on failure, which aborts before
            // anything is inserted.
            Object pipeline = finish.invoke(future);
            if (pipeline == null) {
                throw new IllegalStateException("Analytic GUI pipeline did not compile");
            }
            insert.invoke(cache, cacheKey, pipeline);
        } else {
            // There is no explicit insert on this path; when isValid is not TRUE, the entry under
            // cacheKey is removed so a later call compiles again instead of seeing a present key.
            Object pipeline = compile.invoke(device, descriptor, source);
            if (!Boolean.TRUE.equals(finish.invoke(pipeline))) {
                entries.remove(cacheKey);
                throw new IllegalStateException("Analytic GUI pipeline did not compile");
            }
        }
        return true;
    }

    @Override
    public boolean submit(Object graphics, double scale, UiSubmission.Pose pose, UiFill fill) {
        // Mode bits: hue sets 1 and ring sets 2, so a hued ring is 3; shadows use 4.
        int mode = (fill.hue ? 1 : 0) | (fill.ring ? 2 : 0);
        return submitQuad(graphics, scale, pose, new Shape(fill.left, fill.top, fill.width, fill.height,
                1f, fill.radius, fill.ringWidth, fill.argb, mode));
    }

    @Override
    public boolean submitShadow(Object graphics, double scale, UiSubmission.Pose pose, UiShadow shadow) {
        // The quad is grown by twice the blur on every side, blur doubles as the radius, alpha
        // travels in detail and the colour is 0; blur 3 grows a 10-wide shadow to 22.
        return submitQuad(graphics, scale, pose, new Shape(shadow.x, shadow.y, shadow.width, shadow.height,
                2f * shadow.blur, shadow.blur, shadow.alpha, 0, 4));
    }

    private boolean submitQuad(Object graphics, double scale, UiSubmission.Pose pose, Shape shape) {
        try {
            if (!register()) return false;

            // Top of the scissor stack, possibly null when no scissor is active.
            Object clip = peek.invoke(scissors.get(graphics));
            double minX = Double.POSITIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            float[] geometry = new float[8];
            // Corner offsets in local space run top-left, bottom-left, bottom-right, top-right,
            // each pushed out by spread; geometry and emit use the same index order.
            float[] outsetX = {
                    -shape.spread, -shape.spread,
                    shape.width + shape.spread, shape.width + shape.spread
            };
            float[] outsetY = {
                    -shape.spread, shape.height + shape.spread,
                    shape.height + shape.spread, -shape.spread
            };
            for (int i = 0; i < 4; i++) {
                double localX = shape.left + outsetX[i];
                double localY = shape.top + outsetY[i];
                // Applies the pose's affine matrix and then divides by scale; with an identity
                // pose and scale 2, local x 10 becomes 5.
                double x = (pose.xx() * localX + pose.xy() * localY + pose.dx()) / scale;
                double y = (pose.yx() * localX + pose.yy() * localY + pose.dy()) / scale;
                geometry[2 * i] = (float) x;
                geometry[2 * i + 1] = (float) y;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
            // Floor and ceil make the integer bounds cover the whole transformed quad: minX 4.5
            // and maxX 10.2 give left 4 and width 7.
            int left = (int) Math.floor(minX);
            int top = (int) Math.floor(minY);
            Object filled = rectangle.newInstance(
                    left, top, (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
            Object scissor = filled;
            if (clip != null) {
                scissor = intersect.invoke(scissor, clip);
                // A null intersection means nothing is visible, and the shape counts as handled
                // without adding an element.
                if (scissor == null) return true;
            }
            // Effectively final copy for the proxy lambda below.
            Object visible = scissor;

            // Render state element backed by this quad.
            Object submitted = Proxy.newProxyInstance(
                    element.getClassLoader(), new Class<?>[]{element}, (proxy, method, params) -> {
                if (method.equals(pipeline)) return elementPipeline;
                if (method.equals(textureSetupMethod)) return noTexture;
                if (method.equals(scissorArea)) return clip;
                if (method.equals(boundsMethod)) return visible;
                if (method.equals(buildVertices)) {
                    emit(params[0], geometry, outsetX, outsetY, shape);
                    return null;
                }
                throw new UnsupportedOperationException(method.getName());
            });
            add.invoke(state.get(graphics), submitted);
            return true;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not submit analytic GUI shape", failure);
        }
    }

    /**
     * The set is snapshotted and cleared at once, but entries stay in their caches until the
     * scheduled task runs, so register keeps seeing them as present until then.
     */
    void close() {
        if (caches.isEmpty()) return;
        List<Object> used = List.copyOf(caches);
        caches.clear();
        schedule.accept(() -> fence.accept(() -> {
            try {
                for (Object cache : used) {
                    // Absent entries return null and are skipped; each found one is closed through
                    // program().close() when program is set, else through close directly on the
                    // pipeline.
                    Object pipeline = ((Map<?, ?>) entries.get(cache)).remove(cacheKey);
                    if (pipeline != null) {
                        close.invoke(program == null ? pipeline : program.invoke(pipeline));
                    }
                }
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Could not retire analytic GUI pipeline", failure);
            }
        }));
    }

    /**
     * Writes the four corners in the vertex format's attribute order. uv carries each corner's
     * local offset from the shape origin, so the shader can compute distance to the rounded edge.
     */
    private void emit(
            Object consumer,
            float[] geometry,
            float[] outsetX,
            float[] outsetY,
            Shape shape)
            throws ReflectiveOperationException {
        // Float parameters are packed as two 16-bit halves into the integer attributes.
        int size = Float.floatToRawIntBits(shape.radius);
        // Float bits are split low half first, e.g. radius 4f has raw bits 0x40800000, giving
        // (0x0000, 0x4080).
        int extent = Float.floatToRawIntBits(shape.height);
        for (int i = 0; i < 4; i++) {
            // Under pearl z is 0 and width, height and mode travel in uv3 and uv2; otherwise z
            // carries the width and the normal carries the mode bits.
            vertex.invoke(consumer, geometry[2 * i], geometry[2 * i + 1], pearl ? 0f : shape.width);
            color.invoke(consumer, shape.color);
            uv.invoke(consumer, outsetX[i], outsetY[i]);
            uv1.invoke(consumer, size & 0xFFFF, size >>> 16);
            if (pearl) {
                uv2.invoke(consumer, shape.mode, 0);
                uv3.invoke(consumer, shape.width, shape.height);
            } else {
                uv2.invoke(consumer, extent & 0xFFFF, extent >>> 16);
                // The three mode bits become floats, so mode 3 gives (1, 1, 0) and shadow mode 4
                // gives (0, 0, 1).
                uv3.invoke(consumer, (float) (shape.mode & 1),
                        (float) (shape.mode >> 1 & 1), (float) (shape.mode >> 2));
            }
            lineWidth.invoke(consumer, shape.detail);
        }
    }

    /**
     * spread enlarges the quad around the shape, and detail is written as the line width: ring
     * width for fills, alpha for shadows.
     */
    private record Shape(float left, float top, float width, float height,
                         float spread, float radius, float detail, int color, int mode) {
    }
}
