/*
 * Restyles the title and subtitle the HUD shows through a policy: the hook (see TitlesPatch) hands
 * the scale the game draws each with (4 for the title, 2 for the subtitle) to the policy, with the
 * GUI scale, and draws with the scale it returns. Without a policy the game's scales stay.
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.function.DoubleSupplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.port.TitleStyleAccess;

/** Title styling over the HUD's title draw. */
public final class ModernTitles implements TitleStyleAccess {
    public static final String EVENT = "titles";

    private final DoubleSupplier guiScale;
    private volatile Policy policy;

    private ModernTitles(DoubleSupplier guiScale) {
        this.guiScale = guiScale;
    }

    /** Adds the title hook; null, with nothing added, for a release without a known HUD layout. */
    public static ModernTitles bind(Host host, MemberBindings members, Object minecraft, DoubleSupplier guiScale,
            List<HookSpec> specs) {
        var layout = ActionBarLayout.forRelease(host.releaseId());
        if (layout == null) return null;
        var titles = new ModernTitles(guiScale);
        specs.add(new HookSpec(EVENT, layout.titlesMethod(), HookSpec.Site.TITLES, 2, List.of(), false,
                (events, args) -> titles.scale(args)));
        return titles;
    }

    @Override
    public void policy(Policy policy) {
        this.policy = policy;
    }

    /** {scale, index}: index 1 is the subtitle. */
    private void scale(Object[] args) {
        var current = policy;
        if (current != null) {
            args[0] = current.scale((Integer) args[1] == 1, (Float) args[0], guiScale.getAsDouble());
        }
    }
}
