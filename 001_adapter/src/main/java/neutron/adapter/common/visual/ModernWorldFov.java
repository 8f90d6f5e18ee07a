/*
 * The world field of view under a caller Policy, applied by the zoom world hook (ModernZoom or
 * Zoom26), which hands degrees every frame while enabled. bind adds one hook: each time the game
 * has ticked its field of view modifier (speed, sprinting, bow), the "world-fov" FOV_SAMPLE hook
 * captures the object holding it and the modifier is read off it, so the policy sees the effect
 * the game folded into the degrees. The modifier lives on the game renderer before 26.x and on
 * the camera from 26.1 on.
 */
package neutron.adapter.common.visual;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.WorldFovAccess;

/** World field of view adjustment beside zoom. */
public final class ModernWorldFov implements WorldFovAccess {
    static final String HOOK = "world-fov";

    private final MethodHandle modifier;
    /** The modifier last sampled; 1 (no effect) until the first tick. */
    private volatile float sampled = 1F;
    private volatile Policy policy;

    private ModernWorldFov(MethodHandle modifier) {
        this.modifier = modifier;
    }

    /**
     * Adds the sample hook to specs; returns null, with the reason logged, when the modifier
     * cannot be bound. The client is the one zoom works on; the hook reaches the modifier's owner
     * itself.
     */
    public static ModernWorldFov bind(Host host, MemberBindings bindings, Object client, List<HookSpec> specs) {
        String owner = host.releaseId().startsWith("26.") ? "net/minecraft/client/Camera"
                : "net/minecraft/client/renderer/GameRenderer";
        try {
            ModernWorldFov fov = new ModernWorldFov(bindings.bind(owner + "#fovModifier", MemberBindings.Kind.GET));
            specs.add(new HookSpec(HOOK, owner + "#tickFov()V", HookSpec.Site.FOV_SAMPLE, 1,
                    List.of(HookSpec.RECEIVER), false,
                    (events, arguments) -> fov.sampled = (float) MemberBindings.call(fov.modifier, arguments[0])));
            return fov;
        } catch (UnresolvedSymbolException failure) {
            host.log("World field of view unavailable", failure);
            return null;
        }
    }

    /** True when the sample hook and the zoom world hook, which applies degrees, are active. */
    public boolean available(HookInstaller hooks) {
        return hooks.active(HOOK) && hooks.active("zoom-world");
    }

    /** Whether a policy is set, so the world hook must call degrees. */
    public boolean enabled() {
        return policy != null;
    }

    /**
     * The world field of view for the game's degrees. receiver is the world hook's owner; the
     * modifier comes from the sample, taken where the game ticks it.
     */
    public double degrees(double degrees, Object receiver) {
        Policy current = policy;
        return current == null ? degrees : current.degrees(degrees, sampled);
    }

    @Override
    public void setPolicy(Policy next) {
        policy = next;
    }
}
