/*
 * Lets a caller give potions the enchantment glint or take it from them. The item stack's glint
 * answer passes through neutron.bridge.PotionFoilRelay.foil with the stack: through 1.21.11 right
 * after the item decides it (VisualPatch POTION_FOIL, so a glint override on the stack still
 * wins), on 26.x at every return of the stack's glint method (POTION_PASS_FOIL). setFoil publishes
 * this instance's foil method under its token, and null withdraws it. foil answers the caller's
 * choice for stacks of potion items and the game's answer for every other stack.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.PotionFoilAccess;

final class PotionFoilHooks implements PotionFoilAccess {
    static final String RELAY = "neutron/bridge/PotionFoilRelay";
    private static final String STACK = "net/minecraft/world/item/ItemStack";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle dispatch;
    private final MethodHandle item;
    private final Class<?> potion;
    private volatile Boolean foil;

    PotionFoilHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        MemberBindings bindings = new MemberBindings(host, names);
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, MethodHandle.class);
        dispatch = MethodHandles.lookup().findVirtual(PotionFoilHooks.class, "foil",
                MethodType.methodType(boolean.class, boolean.class, Object.class, Object.class)).bindTo(this);
        item = bindings.bind(STACK + "#getItem()Lnet/minecraft/world/item/Item;", MemberBindings.Kind.VIRTUAL);
        potion = bindings.type("net/minecraft/world/item/PotionItem");
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token, patches(host.releaseId()));
    }

    /** The stack is the receiver of its own glint method, so the call's last argument is local 0. */
    static List<VisualPatch> patches(String release) {
        String method = STACK + "#hasFoil()Z";
        return List.of(release.startsWith("26.")
                ? new VisualPatch(VisualSession.Feature.POTION_FOIL, method, VisualPatch.Kind.POTION_PASS_FOIL,
                        STACK, null, 0, 1)
                : new VisualPatch(VisualSession.Feature.POTION_FOIL, method, VisualPatch.Kind.POTION_FOIL,
                        "net/minecraft/world/item/Item#isFoil(L" + STACK + ";)Z", null, 0, 1));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setFoil(Boolean next) {
        foil = next;
        try {
            publish.invoke(null, token, next == null ? null : dispatch);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Potion foil relay", failure);
        }
    }

    private boolean foil(boolean vanilla, Object stack, Object owner) {
        Boolean current = foil;
        return current == null || !potion.isInstance(MemberBindings.call(item, stack)) ? vanilla : current;
    }

    /** Withdraws the choice before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setFoil(null);
        installation.restore();
    }
}
