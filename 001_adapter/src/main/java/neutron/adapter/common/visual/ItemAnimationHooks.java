/*
 * Lets a caller reshape the arm and item swing. The living entity's swing progress getter, which
 * both the first-person item renderer and the entity models read, passes its answer through
 * neutron.bridge.ItemAnimationRelay.angle with the entity before it returns (VisualPatch
 * ITEM_ANGLE, channel SWING). setAnimation publishes this instance's angle method under its token,
 * and null withdraws it, which leaves the game's swing.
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
import neutron.spi.port.ItemAnimationAccess;

final class ItemAnimationHooks implements ItemAnimationAccess {
    static final String RELAY = "neutron/bridge/ItemAnimationRelay";
    /** The channel of the swing progress. */
    static final int SWING = 0;

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle dispatch;
    private volatile Animation animation;

    ItemAnimationHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, MethodHandle.class);
        dispatch = MethodHandles.lookup().findVirtual(ItemAnimationHooks.class, "angle",
                MethodType.methodType(float.class, float.class, Object.class, int.class)).bindTo(this);
        // The getter returns once on every release.
        installation = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                List.of(new VisualPatch(VisualSession.Feature.ITEM_ANIMATION,
                        "net/minecraft/world/entity/LivingEntity#getAttackAnim(F)F",
                        VisualPatch.Kind.ITEM_ANGLE, null, null, SWING, 1)));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setAnimation(Animation next) {
        animation = next;
        try {
            publish.invoke(null, token, next == null ? null : dispatch);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Item animation relay", failure);
        }
    }

    private float angle(float vanilla, Object entity, int channel) {
        Animation current = animation;
        return current == null || channel != SWING ? vanilla : current.swing(entity, vanilla);
    }

    /** Withdraws the animation before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setAnimation(null);
        installation.restore();
    }
}
