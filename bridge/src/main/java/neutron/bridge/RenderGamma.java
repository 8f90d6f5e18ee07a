/*
 * Render-only gamma overrides. GammaPort acquires one per owner for the game's gamma option object
 * and updates or releases it; the gamma read hook (GammaReadHook) passes each read of an option's
 * value through read, which answers the value of the latest live override held for that same
 * option object, and the game's own value when there is none. The option itself is never
 * written, so saving the options keeps the user's gamma.
 */
package neutron.bridge;

import java.util.ArrayList;
import java.util.List;

/** One live render gamma override for one option object. */
public final class RenderGamma {

    /** Live overrides in acquisition order; replaced as a whole so read needs no lock. */
    private static volatile List<RenderGamma> live = List.of();

    /** Set while the game saves its options, whose reads get the game's own values. */
    private static volatile boolean saving;

    private volatile Object option;
    private volatile double value;

    private RenderGamma(Object option, double value) {
        this.option = option;
        this.value = value;
    }

    /** Starts an override of option's rendered value; the newest override of an option wins. */
    public static synchronized RenderGamma acquire(Object option, double value) {
        RenderGamma override = new RenderGamma(option, value);
        List<RenderGamma> next = new ArrayList<>(live);
        next.add(override);
        live = List.copyOf(next);
        return override;
    }

    /** Moves this override to option, which may be a new option object, with value. */
    public void update(Object option, double value) {
        this.value = value;
        this.option = option;
    }

    /** Ends this override; repeated calls do nothing. */
    public void release() {
        synchronized (RenderGamma.class) {
            List<RenderGamma> next = new ArrayList<>(live);
            next.remove(this);
            live = List.copyOf(next);
        }
    }

    /** Called by the save hook: true as the options' save starts, false as it returns. */
    public static void saving(boolean active) {
        saving = active;
    }

    /**
     * Called by the read hook with the option object and the value the game read from it: the
     * boxed Double of the newest override of that option, or vanilla when none is held.
     */
    public static Object read(Object option, Object vanilla) {
        List<RenderGamma> current = saving ? List.of() : live;
        for (int i = current.size() - 1; i >= 0; i--) {
            RenderGamma override = current.get(i);
            if (override.option == option) return override.value;
        }
        return vanilla;
    }
}
