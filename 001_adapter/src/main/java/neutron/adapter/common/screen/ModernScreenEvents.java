/*
 * The screen events shared by the 1.21.4, 1.21.11, 26.1 and 26.2 sessions: hands the events of the
 * screens ModernScreenFactory opens to the caller's SessionEvents, from attach until detach (before
 * and after, the game handles them alone). Keys go out as bindings through ScreenKeyEvents.dispatch
 * and stay with the game too, so Escape still closes the screen; typed characters go out as text,
 * mouse buttons and the wheel as pointer and scroll in framebuffer pixels, the input method's
 * composition as preedit, and a screen taken down as closed; whether the screen takes text input
 * is the caller's answer to textFocused. Each release's subclass draws, in its own frame.
 */
package neutron.adapter.common.screen;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import neutron.adapter.common.binding.ModernGame;
import neutron.spi.Keys;
import neutron.spi.ScreenKeyEvents;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;

/** A session's ScreenCallbacks: owned screen events to the installed SessionEvents. */
public abstract class ModernScreenEvents implements ScreenCallbacks {
    /** The Alt bit of the normalised modifiers (ModernInput.normalizeModifiers). */
    private static final int ALT = 4;

    /** The game window's size now. */
    private final Supplier<ModernGame.Size> size;
    private final IntFunction<OptionalInt> keyboard, mouse;
    /** Set by attach, cleared by detach; volatile because provides may be asked from any thread. */
    private volatile SessionEvents events;

    /** keyboard and mouse translate native keys and buttons into bindings. */
    protected ModernScreenEvents(ModernGame game, IntFunction<OptionalInt> keyboard, IntFunction<OptionalInt> mouse) {
        this(game::size, keyboard, mouse);
    }

    /** For a game that is no ModernGame: size gives its window's size at each call. */
    protected ModernScreenEvents(Supplier<ModernGame.Size> size, IntFunction<OptionalInt> keyboard,
            IntFunction<OptionalInt> mouse) {
        this.size = size;
        this.keyboard = keyboard;
        this.mouse = mouse;
    }

    public void attach(SessionEvents events) {
        this.events = Objects.requireNonNull(events);
    }

    public void detach() {
        events = null;
    }

    /** The attached events, or null. */
    protected final SessionEvents events() {
        return events;
    }

    /** "screen" is provided while events are attached. */
    public boolean provides(String id) {
        return "screen".equals(id) && events != null;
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
        var size = this.size.get();
        target.pointer(size.pixelX(x), size.pixelY(y), Keys.mouseButton(binding.getAsInt()), press);
        return true;
    }

    @Override
    public boolean preedit(ScreenKind kind, String text, int cursor) {
        var target = events;
        if (target == null) return false;
        target.preedit(kind, text, cursor);
        return true;
    }

    @Override
    public boolean inputCaptured(ScreenKind kind) {
        var target = events;
        return target != null && target.textFocused(kind);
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
        var size = this.size.get();
        target.scroll(size.pixelX(x), size.pixelY(y), vertical);
        return true;
    }

    @Override
    public void closed(ScreenKind kind) {
        var target = events;
        if (target != null) target.closed(kind);
    }
}
