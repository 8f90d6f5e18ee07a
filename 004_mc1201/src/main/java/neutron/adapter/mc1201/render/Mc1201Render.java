/*
 * The 1.20.1 GUI renderer the backends draw through. metrics reads the window's framebuffer and
 * GUI sizes; withFrame hands its callback a frame over a GuiGraphics, and drawing turns that frame,
 * and only that frame, into a GuiSubmission on the graphics: started (host batch flushed, neutral
 * state) when opened and closed (host GL state put back) when the next one opens or the frame
 * ends, even when the callback throws. Analytic shapes are drawn inside the caller's current pose.
 * textures uploads into the game's texture manager; windowId is the window's native handle, which
 * the hooks compare input events against.
 */
package neutron.adapter.mc1201.render;

import java.util.Objects;
import java.util.function.Consumer;

import neutron.adapter.common.draw.DirectGuiShapes;
import neutron.core.render.TextureStore;
import neutron.core.render.UiSubmission;
import neutron.spi.Frame;
import neutron.spi.Host;
import neutron.spi.NameResolver;

/** GuiGraphics frames, submissions and textures of 1.20.1. */
public final class Mc1201Render implements AutoCloseable {
    /** A frame of the window; graphics is null for one that only gives sizes. */
    private record GuiFrame(Object graphics, int pixelWidth, int pixelHeight, int guiWidth, int guiHeight,
            double scale, float partialTicks) implements Frame {}

    private final Object minecraft;
    private final GuiBindings api;
    private final GameTextures textures;
    private final DirectGuiShapes shapes;
    /** The frame withFrame handed out; drawing accepts only this instance. */
    private GuiFrame pending;
    private GuiSubmission open;

    public Mc1201Render(Host host, NameResolver names, Object minecraft) throws ReflectiveOperationException {
        this.minecraft = minecraft;
        api = new GuiBindings(host, names);
        textures = new GameTextures(api, minecraft);
        shapes = new DirectGuiShapes(host.clientClass().getClassLoader());
    }

    public Object minecraft() {
        return minecraft;
    }

    private Object window() {
        return api.call(GuiMember.WINDOW, minecraft);
    }

    public long windowId() {
        return (long) api.call(GuiMember.WINDOW_ID, window());
    }

    /** The window's GUI scale. */
    public double guiScale() {
        return (double) api.call(GuiMember.SCALE, window());
    }

    /** The window's sizes now, with the given partial tick. */
    public Frame metrics(float partialTicks) {
        return frame(null, partialTicks);
    }

    private GuiFrame frame(Object graphics, float partialTicks) {
        Object window = window();
        return new GuiFrame(graphics, (int) api.call(GuiMember.WIDTH, window), (int) api.call(GuiMember.HEIGHT, window),
                (int) api.call(GuiMember.GUI_WIDTH, window), (int) api.call(GuiMember.GUI_HEIGHT, window),
                (double) api.call(GuiMember.SCALE, window), partialTicks);
    }

    /** Runs draw with a frame over graphics and closes the submission it opened, if any. */
    public void withFrame(Object graphics, float partialTicks, Consumer<Frame> draw) {
        if (open != null) throw new IllegalStateException("Nested GUI draw");
        GuiFrame frame = frame(Objects.requireNonNull(graphics), partialTicks);
        pending = frame;
        try {
            draw.accept(frame);
        } finally {
            try {
                if (open != null) open.close();
            } finally {
                open = null;
                pending = null;
            }
        }
    }

    /** The submission of the frame withFrame is running; any other frame is refused. */
    public UiSubmission drawing(Frame frame) {
        if (!(frame instanceof GuiFrame gui) || gui != pending) throw new IllegalArgumentException("foreign frame");
        if (open != null) {
            GuiSubmission previous = open;
            open = null;
            previous.close();
        }
        var submission = new GuiSubmission(api, gui.graphics(), gui.pixelHeight(), gui.scale(), shapes,
                stack -> api.call(GuiMember.POSE_MATRIX, api.call(GuiMember.LAST_POSE, stack)));
        submission.start();
        return open = submission;
    }

    public TextureStore textures() {
        return textures;
    }

    @Override
    public void close() {
        shapes.close();
    }
}
