/*
 * Multiplies the local player's flying speed while the gameplay gate it shares with Toggle Sprint
 * is open. The hook sits in Player.getFlyingSpeed at both reads of the abilities' flying speed
 * (sprinting and not): the speed goes to the observer with the player, and for the local player
 * the observer multiplies it by the boost set here (1 leaves the game's speed).
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.BooleanSupplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.FlyBoostAccess;

/** Fly Boost over the game's flying speed. */
public final class FlyBoost implements FlyBoostAccess {
    public static final String EVENT = "fly-boost";

    private final Object minecraft;
    private final MethodHandle player;
    private final BooleanSupplier gameplay;
    private volatile float boost = 1f;

    private FlyBoost(Object minecraft, MethodHandle player, BooleanSupplier gameplay) {
        this.minecraft = minecraft;
        this.player = player;
        this.gameplay = gameplay;
    }

    /** Adds the flying speed hook; null, with nothing added, when the player can't be read. */
    static FlyBoost bind(Host host, MemberBindings bindings, Object minecraft, BooleanSupplier gameplay,
            List<HookSpec> hooks) {
        try {
            var boost = new FlyBoost(minecraft,
                    bindings.bind("net/minecraft/client/Minecraft#player", MemberBindings.Kind.GET), gameplay);
            hooks.add(new HookSpec(EVENT, "net/minecraft/world/entity/player/Player#getFlyingSpeed()F",
                    HookSpec.Site.FLIGHT_SPEED, 2, List.of(), false, (events, args) -> boost.speed(args)));
            return boost;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Fly Boost unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void setBoost(float factor) {
        boost = factor;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(EVENT);
    }

    /** {speed, player}: only the local player's speed is multiplied. */
    private void speed(Object[] args) {
        float factor = boost;
        if (factor == 1f || !gameplay.getAsBoolean() || args[1] != MemberBindings.call(player, minecraft)) return;
        args[0] = (Float) args[0] * factor;
    }

    /** [speed] -> {speed, receiver} -> speed. */
    static InsnList callback(String session, String id) {
        return PatchCode.operand(session, id, Type.FLOAT_TYPE, PatchCode.load(0, Type.getType(Object.class)));
    }
}
