/*
 * The OpenGL world frame history of 1.21.11: the main render target comes from the client,
 * disconnect takes one flag, and blend changes run on the game's client thread. An unresolved
 * symbol or GL entry point is logged and gives null.
 */
package neutron.adapter.common.motionblur;

import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.Host;

/** World frame history for 1.21.11. */
public final class Mc12111FrameHistory extends ModernFrameHistory {

    private Mc12111FrameHistory(Host host, MemberBindings members, Game game) throws ReflectiveOperationException {
        super(host, members, game.minecraft(), game::level, game::isInWorld,
                ClientDispatch.on(game.clientThread()), false);
    }

    /** Binds the history and adds its hooks to specs, or returns null when it cannot run here. */
    public static Mc12111FrameHistory bind(Host host, MemberBindings members, Game game, List<HookSpec> specs) {
        try {
            Mc12111FrameHistory history = new Mc12111FrameHistory(host, members, game);
            history.hooks(specs, "Z");
            return history;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError missing) {
            host.log("1.21.11 Motion Blur unavailable", missing);
            return null;
        }
    }
}
