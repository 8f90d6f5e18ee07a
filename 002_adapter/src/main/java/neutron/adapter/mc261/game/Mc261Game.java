/*
 * The 26.1 game adapter: the shared ModernGame with 26.1's symbols (resource ids are Identifiers,
 * a stack's item through typeHolder, horses under "equine"), the window bound, and the food values
 * and world day ports. 26.1 keeps the current screen on the client itself (Minecraft#screen and
 * setScreen). The emotes read the client, player and level through the game.
 */
package neutron.adapter.mc261.game;

import java.util.Map;

import neutron.adapter.common.binding.FoodValuesPort;
import neutron.adapter.common.binding.ModernGame;
import neutron.adapter.common.cosmetics.v3.ModernEmotes;
import neutron.adapter.common.world.WorldDayPort;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.FoodValues;
import neutron.spi.port.WorldDayAccess;

/** The one 26.1 game adapter: bindings, game state, scheduler, and capability composition. */
public final class Mc261Game extends ModernGame implements ModernEmotes.Game {

    /** The symbols 26.1 spells its own way. */
    private static final Map<Member, String> SYMBOLS = Map.of(
            Member.LANGUAGE_KEY, "net/minecraft/resources/Identifier#toLanguageKey(Ljava/lang/String;)Ljava/lang/String;",
            Member.ID, "net/minecraft/resources/ResourceKey#identifier()Lnet/minecraft/resources/Identifier;",
            Member.ID_STRING, "net/minecraft/resources/Identifier#toString()Ljava/lang/String;",
            Member.ITEM_HOLDER, "net/minecraft/world/item/ItemStack#typeHolder()Lnet/minecraft/core/Holder;",
            Member.EFFECT, "net/minecraft/world/effect/MobEffectInstance#getEffect()Lnet/minecraft/core/Holder;");

    public Mc261Game(Host host, NameResolver names) {
        super(host, names, SYMBOLS, true, false, "equine", "net/minecraft/core/Holder");
        ports.bind(FoodValues.class, () -> FoodValuesPort.components(bindings, this::player),
                error -> host.log("Food values unavailable", error));
        ports.bind(WorldDayAccess.class, () -> WorldDayPort.timeline(bindings, this::level),
                error -> host.log("World day unavailable", error));
    }

    public void invalidatePackAssets() {
        packAssets.clear();
    }

    /** An action that closes the key binds screen when it is the open screen. */
    public Runnable controlsInvalidator() {
        return controlsInvalidator("net/minecraft/client/gui/screens/options/controls/KeyBindsScreen");
    }
}
