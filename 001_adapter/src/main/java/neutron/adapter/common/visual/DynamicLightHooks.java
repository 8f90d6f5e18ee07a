/*
 * Lets dynamic light sources brighten the world. The world renderer's packed light lookup for a
 * block position gets its answer passed, with the position, through
 * neutron.bridge.DynamicLightRelay.light before it returns (VisualPatch BLOCK_LIGHT). setLights
 * publishes this instance's light method under its token, and null withdraws it. light asks the
 * caller's Lights for the block light at the position and raises the packed block light (bits 4
 * to 15) to it when it is brighter, keeping the sky light in the high half.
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
import neutron.spi.port.DynamicLightAccess;

final class DynamicLightHooks implements DynamicLightAccess {
    static final String RELAY = "neutron/bridge/DynamicLightRelay";
    private static final String LEVEL = "Lnet/minecraft/world/level/BlockAndTintGetter;"
            + "Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)I";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle dispatch;
    private volatile Lights lights;

    DynamicLightHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, MethodHandle.class);
        dispatch = MethodHandles.lookup().findVirtual(DynamicLightHooks.class, "light",
                MethodType.methodType(int.class, int.class, Object.class)).bindTo(this);
        installation = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                patches(host.releaseId()));
    }

    /**
     * 1.20.1 looks light up from the level, state and position, returning once for emissive
     * blocks and once otherwise; later releases take a brightness getter first and also return
     * early when the block's own emission wins.
     */
    static List<VisualPatch> patches(String release) {
        boolean old = release.equals("1.20.1");
        String method = "net/minecraft/client/renderer/LevelRenderer#getLightColor("
                + (old ? "" : "Lnet/minecraft/client/renderer/LevelRenderer$BrightnessGetter;") + LEVEL;
        return List.of(new VisualPatch(VisualSession.Feature.DYNAMIC_LIGHTS, method,
                VisualPatch.Kind.BLOCK_LIGHT, null, null, 0, old ? 2 : 3));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setLights(Lights next) {
        lights = next;
        try {
            publish.invoke(null, token, next == null ? null : dispatch);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Dynamic light relay", failure);
        }
    }

    /** For example packed 0x00F00030 (sky 15, block 3) with a level of 12 becomes 0x00F000C0. */
    private int light(int vanilla, Object position) {
        Lights current = lights;
        if (current == null) return vanilla;
        int level = current.level(position);
        return level > (vanilla & 0xFFFF) >> 4 ? (vanilla & 0xFFFF0000) | level << 4 : vanilla;
    }

    /** Withdraws the lights before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setLights(null);
        installation.restore();
    }
}
