/*
 * Hands the events of the screens ModernScreenFactory opens to the caller's SessionEvents, from
 * attach until detach (before and after, the game handles them alone). A draw runs in a release
 * frame on the screen's GuiGraphics and reaches SessionEvents.screen; keys go out as bindings
 * through ScreenKeyEvents.dispatch and stay with the game too, so Escape still closes the screen;
 * typed characters go out as text, mouse buttons and the wheel as pointer and scroll in
 * framebuffer pixels, and a screen taken down as closed. Under Fabric the screen factory itself
 * hands the draw to Fabric's screen event, so every draw that arrives here is painted. The owned
 * screens keep no input state of their own on 1.21.4.
 */
package neutron.adapter.mc1214.game;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.IntFunction;

import neutron.adapter.common.screen.ScreenCallbacks;
import neutron.spi.Keys;
import neutron.spi.ScreenKeyEvents;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;

/** The session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
final class ScreenEvents implements ScreenCallbacks {
    /** The Alt bit of the normalised modifiers (ModernInput.normalizeModifiers). */
    private static final int ALT = 4;

    private final Mc1214Game game;
    private final IntFunction<OptionalInt> keyboard, mouse;
    private final ReleaseBackends release;
    /** Set by attach, cleared by detach; volatile because provides may be asked from any thread. */
    private volatile SessionEvents events;

    /** keyboard and mouse translate native keys and buttons into bindings. */
    ScreenEvents(Mc1214Game game, IntFunction<OptionalInt> keyboard, IntFunction<OptionalInt> mouse,
            ReleaseBackends release) {
        this.game = game;
        this.keyboard = keyboard;
        this.mouse = mouse;
        this.release = release;
    }

    void attach(SessionEvents events) {
        this.events = Objects.requireNonNull(events);
    }

    void detach() {
        events = null;
    }

    /** "screen" is provided while events are attached. */
    boolean provides(String id) {
        return "screen".equals(id) && events != null;
    }

    @Override
    public void draw(ScreenKind kind, Object graphics, int mouseX, int mouseY, float ticks) {
        var target = events;
        if (target != null) release.withFrame(graphics, ticks, frame -> target.screen(kind, frame, mouseX, mouseY));
    }

    @Override
    public boolean key(ScreenKind kind, int key, int scancode, int modifiers, boolean press) {
        var target = events;
        var binding = keyboard.apply(key);
        if (target != null && binding.isPresent()) {
            ScreenKeyEvents.dispatch(target, binding.getAsInt(), press, (modifiers & ALT) != 0, modifiers);
        }
        return false;
    }

    @Override
    public boolean character(ScreenKind kind, int codePoint, int modifiers) {
        var target = events;
        if (target == null) return false;
        target.text(codePoint);
        return true;
    }

    @Override
    public boolean button(ScreenKind kind, double x, double y, int button, int modifiers, boolean press,
            boolean doubleClick) {
        var target = events;
        var binding = mouse.apply(button);
        if (target == null || binding.isEmpty()) return false;
        var size = game.size();
        target.pointer(size.pixelX(x), size.pixelY(y), Keys.mouseButton(binding.getAsInt()), press);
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
        var target = events;
        if (target == null || vertical == 0 || !Double.isFinite(vertical)) return false;
        var size = game.size();
        target.scroll(size.pixelX(x), size.pixelY(y), vertical);
        return true;
    }

    @Override
    public void closed(ScreenKind kind) {
        var target = events;
        if (target != null) target.closed(kind);
    }
}
