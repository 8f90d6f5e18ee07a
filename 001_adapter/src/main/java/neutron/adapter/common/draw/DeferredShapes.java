/*
 * The analytic shape path of the extractor-era GUI (26.x), opened on first use. Construction only
 * keeps its arguments, so building a renderer binds nothing; the first rounded fill or shadow
 * builds the DeferredGuiShapes pipeline on the render thread. If the game lacks any class or
 * member that pipeline needs, the shape path stays closed and every submit answers false, so the
 * canvas falls back to plain primitives. close retires the compiled pipeline through the fence
 * and schedule callbacks.
 */
package neutron.adapter.common.draw;

import java.util.function.Consumer;

import neutron.core.render.UiFill;
import neutron.core.render.UiShadow;
import neutron.core.render.UiSubmission;
import neutron.spi.NameResolver;

/** Rounded fills, rings and shadows added to the extractor's render state. */
public final class DeferredShapes implements ExtractorDraw.ShapeSubmission {
    private final ClassLoader loader;
    private final Consumer<Runnable> fence;
    private final Consumer<Runnable> schedule;
    private final boolean pearl;
    private final boolean vanillaFormat;
    private final NameResolver names;
    private DeferredGuiShapes shapes;
    private boolean unavailable;

    /**
     * pearl selects the renderpearl pipeline classes and vertex layout; vanillaFormat the
     * element-based vertex format. fence and schedule are RenderSystem.queueFencedTask and the
     * client's schedule.
     */
    public DeferredShapes(ClassLoader loader, Consumer<Runnable> fence, Consumer<Runnable> schedule,
                          boolean pearl, boolean vanillaFormat) {
        this(loader, fence, schedule, pearl, vanillaFormat, null);
    }

    /**
     * The same path on the GuiGraphics release (1.21.11), whose GuiGraphics and render state names
     * are mapped through names; a null names keeps the extractor-era names as written.
     */
    public DeferredShapes(ClassLoader loader, Consumer<Runnable> fence, Consumer<Runnable> schedule,
                          boolean pearl, boolean vanillaFormat, NameResolver names) {
        this.loader = loader;
        this.fence = fence;
        this.schedule = schedule;
        this.pearl = pearl;
        this.vanillaFormat = vanillaFormat;
        this.names = names;
    }

    private DeferredGuiShapes shapes() {
        if (shapes == null && !unavailable) {
            try {
                // Without a resolver the extractor-era names are used as written.
                shapes = new DeferredGuiShapes(loader, fence, schedule, pearl, vanillaFormat, names);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError missing) {
                unavailable = true;
            }
        }
        return shapes;
    }

    @Override
    public boolean submit(Object graphics, double scale, UiSubmission.Pose pose, UiFill fill) {
        DeferredGuiShapes open = shapes();
        return open != null && open.submit(graphics, scale, pose, fill);
    }

    @Override
    public boolean submitShadow(Object graphics, double scale, UiSubmission.Pose pose, UiShadow shadow) {
        DeferredGuiShapes open = shapes();
        return open != null && open.submitShadow(graphics, scale, pose, shadow);
    }

    /** Retires the pipeline if one was built; nothing was bound otherwise. */
    public void close() {
        if (shapes != null) shapes.close();
    }
}
