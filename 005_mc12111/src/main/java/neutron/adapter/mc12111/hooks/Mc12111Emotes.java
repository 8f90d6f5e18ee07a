/*
 * Local and remote emotes on 1.21.11: the shared ModernEmotes, reading the client, player and level
 * through the 1.21.11 game. The backends bind its hooks and feed it badges and invalidations.
 */
package neutron.adapter.mc12111.hooks;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.v3.ModernEmotes;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.mc12111.game.Mc12111Game;

final class Mc12111Emotes extends ModernEmotes {
    Mc12111Emotes(MemberBindings bindings, Mc12111Game game, ModernInput input) {
        super(bindings, game, input);
    }
}
