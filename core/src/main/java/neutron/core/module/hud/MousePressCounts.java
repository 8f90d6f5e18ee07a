/*
 * Counts mouse button presses over the last second, per button, for the clicks-per-second display.
 * observe is fed one mouse event at a time (button, pressed); only presses of the left (0) and
 * right (1) buttons are kept, as time stamps that expire after a second.
 */
package neutron.core.module.hud;

import java.util.ArrayDeque;

/** Presses per button within the last second. */
public final class MousePressCounts {
    private static final long WINDOW_NANOS = 1_000_000_000L;
    private final ArrayDeque<Long>[] presses;

    @SuppressWarnings("unchecked")
    public MousePressCounts() {
        presses = new ArrayDeque[] {new ArrayDeque<Long>(), new ArrayDeque<Long>()};
    }

    /** Records a press of button 0 or 1; releases and other buttons are ignored. */
    public synchronized void observe(int button, boolean pressed) {
        if (pressed && button >= 0 && button < presses.length) {
            presses[button].addLast(System.nanoTime());
        }
    }

    /** Presses of button within the last second. */
    public synchronized int count(int button) {
        if (button < 0 || button >= presses.length) {
            return 0;
        }
        long oldest = System.nanoTime() - WINDOW_NANOS;
        ArrayDeque<Long> times = presses[button];
        while (!times.isEmpty() && times.peekFirst() < oldest) {
            times.removeFirst();
        }
        return times.size();
    }
}
