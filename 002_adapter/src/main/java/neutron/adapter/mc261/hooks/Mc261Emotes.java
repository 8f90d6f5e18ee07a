/*
 * Local and remote emotes on 26.1: the shared ModernEmotes, reading the client, player and level
 * through the 26.1 game. The backends bind its hooks and feed it badges and invalidations.
 */
package neutron.adapter.mc261.hooks;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.v3.ModernEmotes;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.mc261.game.Mc261Game;

final class Mc261Emotes extends ModernEmotes {
    Mc261Emotes(MemberBindings bindings, Mc261Game game, ModernInput input) {
        super(bindings, game, input);
    }
}
