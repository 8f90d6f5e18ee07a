/*
 * The clicks-per-second HUD display. It counts the mouse events the game's input hook reports;
 * where that hook could not be installed, the start hands it a fallback counter fed from another
 * hook, and the display reads that instead.
 */
package neutron.core.module.hud;

import java.util.function.IntUnaryOperator;

import neutron.core.module.Module;
import neutron.core.module.config.Config;

/** "CPS": left and right clicks per second on the HUD. */
public final class CpsModule extends Module {
    public final Config.Slider x;
    public final Config.Slider y;
    public final Config.Color color;
    private final MousePressCounts counts = new MousePressCounts();
    private volatile IntUnaryOperator fallback;

    public CpsModule(Config config) {
        super(config, "CPS");
        x = slider("X", 4, 0, 4000, 1);
        y = slider("Y", 4, 0, 4000, 1);
        color = color("Color", 0xFFFFFFFF);
    }

    /** One mouse event from the game's input hook. */
    public void onMouseButton(int button, boolean pressed) {
        counts.observe(button, pressed);
    }

    /** Counts presses per button elsewhere, when the input hook is missing. */
    public void setPressCountFallback(IntUnaryOperator presses) {
        fallback = presses;
    }

    /** The HUD text, such as "7 | 2 CPS" (left | right). */
    public String text() {
        IntUnaryOperator source = fallback != null ? fallback : counts::count;
        return source.applyAsInt(0) + " | " + source.applyAsInt(1) + " CPS";
    }
}
