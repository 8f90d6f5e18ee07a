/*
 * The 1.21.4 game adapter: the shared ModernGame with 1.21.4's symbols (resource ids are
 * ResourceLocations, a stack's item through getItemHolder), the window bound, and the playtime and
 * food values ports. The current screen is kept on the client itself (Minecraft#screen and
 * setScreen).
 */
package neutron.adapter.mc1214.game;

import java.util.Map;

import neutron.adapter.common.binding.FoodValuesPort;
import neutron.adapter.common.binding.ModernGame;
import neutron.adapter.common.world.ModernPlaytime;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.FoodValues;
import neutron.spi.port.PlaytimeAccess;

/** The one 1.21.4 game adapter: bindings, game state, scheduler, and capability composition. */
public final class Mc1214Game extends ModernGame {

    /** The symbols 1.21.4 spells its own way. */
    private static final Map<Member, String> SYMBOLS = Map.of(
            Member.LANGUAGE_KEY, "net/minecraft/resources/ResourceLocation#toLanguageKey(Ljava/lang/String;)Ljava/lang/String;",
            Member.ID, "net/minecraft/resources/ResourceKey#location()Lnet/minecraft/resources/ResourceLocation;",
            Member.ID_STRING, "net/minecraft/resources/ResourceLocation#toString()Ljava/lang/String;",
            Member.ITEM_HOLDER, "net/minecraft/world/item/ItemStack#getItemHolder()Lnet/minecraft/core/Holder;",
            Member.EFFECT, "net/minecraft/world/effect/MobEffectInstance#getEffect()Lnet/minecraft/core/Holder;");

    public Mc1214Game(Host host, NameResolver names) {
        super(host, names, SYMBOLS, true, false, "horse", "net/minecraft/core/Holder");
        ports.bind(PlaytimeAccess.class, () -> ModernPlaytime.bind(host, bindings, client),
                error -> host.log("Playtime unavailable", error));
        ports.bind(FoodValues.class, () -> FoodValuesPort.components(bindings, this::player),
                error -> host.log("Food values unavailable", error));
    }

    /** An action that closes the key binds screen when it is the open screen. */
    Runnable controlsInvalidator() {
        return controlsInvalidator("net/minecraft/client/gui/screens/options/controls/KeyBindsScreen");
    }
}
