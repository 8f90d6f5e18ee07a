/*
 * Hands the events of the screens ModernScreenFactory opens to the session's SessionEvents, read
 * through a supplier at each event, so they flow only while the session's hooks are installed. A
 * draw runs in a frame over the screen's GuiGraphics and reaches SessionEvents.screen; keys go out
 * as bindings through ScreenKeyEvents.dispatch and stay with the game too, so Escape still closes
 * the screen; typed characters go out as text, mouse buttons and the wheel as pointer and scroll
 * in framebuffer pixels, and a screen taken down as closed. Under Fabric the screen factory hands
 * the draw to Fabric's screen event itself. pixels converts a coordinate between the two sizes of
 * one axis, for these events and for the hooks' cursor.
 */
package neutron.adapter.mc1201.hooks;

import java.util.function.Supplier;

import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.screen.ScreenCallbacks;
import neutron.adapter.mc1201.render.Mc1201Render;
import neutron.spi.Frame;
import neutron.spi.Keys;
import neutron.spi.ScreenKeyEvents;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents implements ScreenCallbacks {
    /** The Alt bit of the normalised modifiers (ModernInput.normalizeModifiers). */
    private static final int ALT = 4;

    private final Supplier<SessionEvents> events;
    private final ModernInput input;
    private final Mc1201Render render;

    ScreenEvents(Supplier<SessionEvents> events, ModernInput input, Mc1201Render render) {
        this.events = events;
        this.input = input;
        this.render = render;
    }

    /**
     * value on an axis of size units, in pixels of that axis: 100 of 480 over 1920 pixels is 400;
     * 0 when the axis has no size.
     */
    static float pixels(double value, int pixels, int size) {
        return size > 0 ? (float) (value * pixels / size) : 0f;
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events.get();
        if (target != null) render.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }

    @Override
    public boolean key(ScreenKind kind, int key, int scancode, int modifiers, boolean press) {
        var target = events.get();
        var binding = input.keyboardBinding(key);
        if (target != null && binding.isPresent()) {
            ScreenKeyEvents.dispatch(target, binding.getAsInt(), press, (modifiers & ALT) != 0, modifiers);
        }
        return false;
    }

    @Override
    public boolean character(ScreenKind kind, int codePoint, int modifiers) {
        var target = events.get();
        if (target == null) return false;
        target.text(codePoint);
        return true;
    }

    @Override
    public boolean button(ScreenKind kind, double x, double y, int button, int modifiers, boolean press,
            boolean doubleClick) {
        var target = events.get();
        var binding = input.mouseBinding(button);
        if (target == null || binding.isEmpty()) return false;
        Frame frame = render.metrics(0f);
        target.pointer(pixels(x, frame.pixelWidth(), frame.guiWidth()), pixels(y, frame.pixelHeight(), frame.guiHeight()),
                Keys.mouseButton(binding.getAsInt()), press);
        return true;
    }

    /** The pointer reaches the caller with every draw, so moves are left to the game. */
    @Override
    public boolean move(ScreenKind kind, double x, double y) {
        return false;
    }

    @Override
    public boolean drag(ScreenKind kind, double x, double y, int button, int modifiers, double dx, double dy) {
        return false;
    }

    @Override
    public boolean scroll(ScreenKind kind, double x, double y, double horizontal, double vertical) {
        var target = events.get();
        if (target == null || vertical == 0 || !Double.isFinite(vertical)) return false;
        Frame frame = render.metrics(0f);
        target.scroll(pixels(x, frame.pixelWidth(), frame.guiWidth()), pixels(y, frame.pixelHeight(), frame.guiHeight()),
                vertical);
        return true;
    }

    @Override
    public void closed(ScreenKind kind) {
        var target = events.get();
        if (target != null) target.closed(kind);
    }
}
