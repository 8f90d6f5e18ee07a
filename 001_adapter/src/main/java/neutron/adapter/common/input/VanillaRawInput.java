/*
 * Raw mouse input through the game's own "Raw Input" option, for the releases whose window still
 * reads it (1.21.11, 26.1, 26.2). setEnabled sets the option on the client thread; the option's
 * update handler hands the value to the window. The options file is not written, so the player's
 * saved choice comes back with the next start. bind gives null when the option does not resolve.
 */
package neutron.adapter.common.input;

import java.lang.invoke.MethodHandle;
import java.util.concurrent.Callable;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.RawInputAccess;

/** Raw input through the vanilla option. */
public final class VanillaRawInput implements RawInputAccess {

    /** Runs work on the client thread and waits for it. */
    @FunctionalInterface
    public interface OnClient {
        void run(Callable<?> work) throws Exception;
    }

    private final Object option;
    private final MethodHandle set;
    private final OnClient client;

    private VanillaRawInput(MemberBindings members, Object minecraft, OnClient client) {
        Object options = MemberBindings.call(
                members.bind("net/minecraft/client/Minecraft#options", MemberBindings.Kind.GET),
                minecraft);
        option = MemberBindings.call(members.bind(
                "net/minecraft/client/Options#rawMouseInput()Lnet/minecraft/client/OptionInstance;",
                MemberBindings.Kind.VIRTUAL), options);
        set = members.bind("net/minecraft/client/OptionInstance#set(Ljava/lang/Object;)V",
                MemberBindings.Kind.VIRTUAL);
        this.client = client;
    }

    /** The raw input port, or null (logged) when the option is missing. */
    public static VanillaRawInput bind(Host host, MemberBindings members, Object minecraft,
            OnClient client) {
        try {
            return new VanillaRawInput(members, minecraft, client);
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Raw input unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) throws Exception {
        client.run(() -> MemberBindings.call(set, option, enabled));
    }
}
