/*
 * Lets a caller draw mobs larger or smaller. Right before the living entity renderer applies its
 * own model scale, patched code hands neutron.bridge.MobSizeRelay.draw the entity (or, on
 * render-state releases, its render state) and the pose stack (VisualPatch MOB_DRAW); on those
 * releases the extraction of the render state first reports the entity with the state it fills
 * (MOB_EXTRACT), so draw can find the entity again. setScale publishes both consumers under this
 * instance's token, and null withdraws them. draw scales the pose stack evenly by the caller's
 * factor for the entity.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.ToDoubleFunction;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.MobSizeAccess;

final class MobSizeHooks implements MobSizeAccess {
    static final String RELAY = "neutron/bridge/MobSizeRelay";
    private static final String RENDERER = "net/minecraft/client/renderer/entity/LivingEntityRenderer#";
    private static final String POSE = "Lcom/mojang/blaze3d/vertex/PoseStack;";
    private static final String STATE = "Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle scalePose;
    private final BiConsumer<Object, Object> extract = this::extract, draw = this::draw;
    /**
     * Render state to the entity it was last filled from; weak, so dropped states go, and
     * synchronized, since setScale may clear it off the render thread.
     */
    private final Map<Object, Object> entities = Collections.synchronizedMap(new WeakHashMap<>());
    private volatile ToDoubleFunction<Object> scale;

    MobSizeHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        MemberBindings bindings = new MemberBindings(host, names);
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, BiConsumer.class, BiConsumer.class);
        scalePose = bindings.bind("com/mojang/blaze3d/vertex/PoseStack#scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token, patches(host.releaseId()));
    }

    /**
     * 1.20.1 draws from the entity (pose stack in slot 4); 1.21.4 draws from the render state
     * with render, later releases with submit (pose stack in slot 2 for both), and both extract the
     * state in slot 2.
     */
    static List<VisualPatch> patches(String release) {
        if (release.equals("1.20.1")) {
            return List.of(patch(RENDERER + "render(Lnet/minecraft/world/entity/LivingEntity;FF" + POSE
                            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V", VisualPatch.Kind.MOB_DRAW,
                    RENDERER + "scale(Lnet/minecraft/world/entity/LivingEntity;" + POSE + "F)V", 4));
        }
        String camera = "Lnet/minecraft/client/renderer/state/" + (release.startsWith("26.") ? "level/" : "")
                + "CameraRenderState;";
        String draw = release.equals("1.21.4")
                ? "render(" + STATE + POSE + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
                : "submit(" + STATE + POSE + "Lnet/minecraft/client/renderer/SubmitNodeCollector;" + camera + ")V";
        return List.of(
                patch(RENDERER + "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;" + STATE + "F)V",
                        VisualPatch.Kind.MOB_EXTRACT, null, 2),
                patch(RENDERER + draw, VisualPatch.Kind.MOB_DRAW, RENDERER + "scale(" + STATE + POSE + ")V", 2));
    }

    private static VisualPatch patch(String method, VisualPatch.Kind kind, String operand, int channel) {
        return new VisualPatch(VisualSession.Feature.MOB_SIZE, method, kind, operand, null, channel, 1);
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setScale(ToDoubleFunction<Object> next) {
        scale = next;
        if (next == null) entities.clear();
        try {
            publish.invoke(null, token, next == null ? null : extract, next == null ? null : draw);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Mob size relay", failure);
        }
    }

    private void extract(Object entity, Object state) {
        entities.put(state, entity);
    }

    /** first is the entity, or a render state that extract has paired with one. */
    private void draw(Object first, Object pose) {
        ToDoubleFunction<Object> current = scale;
        if (current == null) return;
        float factor = (float) current.applyAsDouble(entities.getOrDefault(first, first));
        if (factor != 1F) MemberBindings.call(scalePose, pose, factor, factor, factor);
    }

    /** Withdraws the consumers before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setScale(null);
        installation.restore();
    }
}
