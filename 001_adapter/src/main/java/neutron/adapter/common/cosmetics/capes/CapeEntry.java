/*
 * The gate at the entry of the game's cape layer draw. Its hook takes the layer, the pose stack,
 * the destination (buffer source or submit collector), the light and the drawn player or render
 * state, asks CapeBindings whether a cape may be drawn at all there, and then hands the call to a
 * Draw; when the Draw has drawn a cape of its own the game's cape draw is skipped. Equipment is
 * what CapeBindings found: whether the player has a cape of its own, and whether a humanoid
 * armour layer is worn, which pushes a cape out from the body.
 */
package neutron.adapter.common.cosmetics.capes;

import java.util.List;
import java.util.function.Consumer;

import neutron.adapter.common.events.HookSpec;
import neutron.spi.NameResolver;

/** Hooks the cape layer so wearables can draw their own cape in its place. */
public final class CapeEntry {
    /** The player's cape situation: a cape of its own, and armour on the chest. */
    public record Equipment(boolean cape, boolean armor) {}

    /** One hooked cape draw: the layer, its pose stack, destination and light. */
    public record Invocation(Object layer, Object pose, Object destination, int light) {}

    /** Draws a cape for actor; true when it drew one, so the game's cape is skipped. */
    @FunctionalInterface
    public interface Draw {
        boolean draw(Object actor, Equipment equipment, Invocation call) throws Throwable;
    }

    public static final String ID = "wearable-cape";
    private final String release;
    private final CapeBindings bindings;

    public CapeEntry(String release, NameResolver names, ClassLoader game) throws ReflectiveOperationException {
        this.release = release;
        bindings = new CapeBindings(release, names, game);
    }

    /**
     * The gate's hook: captures the layer, then the pose, destination, light and actor, the first
     * four parameters of every release's cape draw. Failures go to errors and leave the game's
     * cape draw to run.
     */
    public HookSpec hook(Draw draw, Consumer<Throwable> errors) {
        return new HookSpec(ID, CapeBindings.entry(release), HookSpec.Site.SHIELD_ENTRY, 1, List.of(-1, 0, 1, 2, 3), false,
                (events, args) -> {
                    try {
                        Equipment equipment = bindings.inspect(args[0], args[4]);
                        if (equipment != null && draw.draw(args[4], equipment, new Invocation(args[0], args[1], args[2], (Integer) args[3]))) {
                            args[0] = Boolean.TRUE;
                        }
                    } catch (Throwable failure) {
                        if (failure instanceof VirtualMachineError fatal) throw fatal;
                        errors.accept(failure);
                    }
                });
    }
}
