/*
 * Tells a listener each time the server sets the local player's motion, which is how knockback
 * reaches the client. The hook sits at entry of Entity.lerpMotion, which the client's packet
 * handler calls with the motion the server sent; the observer compares the receiver with the local
 * player and runs the listener on the client thread.
 */
package neutron.adapter.common.events;

import java.util.List;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.ClientThread;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.G2mKnockback;

/** Knockback listener over the local player's server-set motion. */
public final class ModernKnockback implements G2mKnockback {
    public static final String EVENT = "knockback";
    private static final String MOTION = "net/minecraft/world/entity/Entity#lerpMotion(";

    private final Supplier<Object> player;
    private final ClientThread thread;
    private volatile Runnable listener;

    private ModernKnockback(Supplier<Object> player, ClientThread thread) {
        this.player = player;
        this.thread = thread;
    }

    /**
     * Hooks the motion setter in whichever form the release has (three doubles or a Vec3);
     * null, with nothing added, when it has neither.
     */
    public static ModernKnockback bind(Host host, MemberBindings members, Supplier<Object> player,
            ClientThread thread, List<HookSpec> specs) {
        String motion = null;
        for (var symbol : List.of(MOTION + "DDD)V", MOTION + "Lnet/minecraft/world/phys/Vec3;)V")) {
            try {
                members.bind(symbol, MemberBindings.Kind.VIRTUAL);
                motion = symbol;
                break;
            } catch (UnresolvedSymbolException missing) {
                // The release has the other form.
            }
        }
        if (motion == null) {
            host.log("Knockback unavailable: no Entity.lerpMotion");
            return null;
        }
        var knockback = new ModernKnockback(player, thread);
        specs.add(new HookSpec(EVENT, motion, HookSpec.Site.ENTRY, 1, List.of(HookSpec.RECEIVER), false,
                (events, args) -> knockback.motion(args[0])));
        return knockback;
    }

    @Override
    public void listen(Runnable listener) {
        this.listener = listener;
    }

    public boolean available(HookInstaller hooks) {
        return hooks.active(EVENT);
    }

    private void motion(Object entity) {
        var current = listener;
        if (current == null || entity == null || entity != player.get()) return;
        if (thread.isCurrent()) current.run();
        else thread.submit(current);
    }
}
