/*
 * Fast Use: the client's item use delay, the ticks it waits after one use of an item before the
 * held use key uses it again. useDelay reads the counter and setUseDelay writes it; writing 0
 * each tick lets the next use happen at once.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;

import neutron.spi.port.UseDelayAccess;

/** The client's right-click delay counter. */
public final class UseDelayPort implements UseDelayAccess {
    private static final String DELAY = "net/minecraft/client/Minecraft#rightClickDelay";

    private final Object client;
    private final MethodHandle get;
    private final MethodHandle set;

    public UseDelayPort(MemberBindings bindings, Object client) {
        this.client = client;
        get = bindings.bind(DELAY, MemberBindings.Kind.GET);
        set = bindings.bind(DELAY, MemberBindings.Kind.SET);
    }

    @Override
    public int useDelay() {
        return (Integer) MemberBindings.call(get, client);
    }

    @Override
    public void setUseDelay(int ticks) {
        MemberBindings.call(set, client, ticks);
    }
}
