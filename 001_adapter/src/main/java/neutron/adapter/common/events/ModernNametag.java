/*
 * Adjusts vanilla name labels according to a Policy and reports them to a LabelObserver. The
 * private constructor resolves method handles for client, camera, entity and chat component
 * members. It then registers hooks from NametagHooks.specs whose observers rewrite args in place,
 * covering label visibility, own-name color, scale, alpha, shadow and a final visibility check.
 * Each observer reads the volatile policy once, so a null policy leaves vanilla values untouched.
 * bind wraps construction and returns null when members cannot be resolved.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.NametagAccess;

/** Applies the nametag policy to vanilla name labels and reports them to a label observer. */
public final class ModernNametag implements NametagAccess {
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String ENTITY = "net/minecraft/world/entity/Entity";
    private static final String COMPONENT = "net/minecraft/network/chat/Component";
    private static final String MUTABLE = "net/minecraft/network/chat/MutableComponent";
    private static final String STYLE = "net/minecraft/network/chat/Style";
    /**
     * Matches a section sign followed by one hex digit, ignoring case.
     */
    private static final Pattern COLORS = Pattern.compile("(?i)§[0-9a-f]");

    /**
     * Supplies the local player; a null result makes observeLabel skip the label.
     */
    private final java.util.function.Supplier<?> player;
    private final java.util.function.BooleanSupplier hidden;
    private final java.util.function.BooleanSupplier detached;
    private final MethodHandle vehicle;
    private final MethodHandle passengers;
    private final MethodHandle invisible;
    private final MethodHandle visit;
    private final MethodHandle empty;
    private final MethodHandle literal;
    private final MethodHandle withColor;
    private final MethodHandle setStyle;
    private final MethodHandle append;
    /**
     * Starting style handed to visit when the own name is rebuilt.
     */
    private final Object emptyStyle;
    /**
     * Ids of the hooks this instance registered; available requires every one of them to be
     * active.
     */
    private final List<String> events;
    // Read by the hook observers on each call.
    private volatile Policy policy;
    /**
     * A null observer turns observation off while the policy is still applied.
     */
    private LabelObserver observer;

    @FunctionalInterface
    public interface LabelObserver {
        /**
         * eyeHeight comes from the hook arguments, and typeScale is the policy's scale of 1.
         */
        void capture(Object entity, Object point, boolean named, float eyeHeight, float typeScale);
    }

    public void onLabel(LabelObserver observer) {
        this.observer = observer;
    }

    private ModernNametag(String release, MemberBindings b, Object client,
            java.util.function.Supplier<?> player, List<HookSpec> hooks) {
        this.player = player;
        // Releases 26.2 through 26.4 read the hidden-GUI state through Gui#hud
        // and Hud#isHidden; earlier releases read Options#hideGui.
        boolean settledHud = Set.of("26.2", "26.3", "26.4").contains(release);
        if (settledHud) {
            MethodHandle hudOf = b.bind(MC + "gui", MemberBindings.Kind.GET);
            MethodHandle hud = b.bind(
                    "net/minecraft/client/gui/Gui#hud", MemberBindings.Kind.GET);
            MethodHandle isHidden = b.bind(
                    "net/minecraft/client/gui/Hud#isHidden()Z", MemberBindings.Kind.VIRTUAL);
            hidden = () -> (Boolean) MemberBindings.call(isHidden,
                    MemberBindings.call(hud, MemberBindings.call(hudOf, client)));
        } else {
            MethodHandle options = b.bind(MC + "options", MemberBindings.Kind.GET);
            MethodHandle hideGui = b.bind(
                    "net/minecraft/client/Options#hideGui", MemberBindings.Kind.GET);
            hidden = () -> (Boolean) MemberBindings.call(hideGui,
                    MemberBindings.call(options, client));
        }

        MethodHandle rendererOf = b.bind(MC + "gameRenderer", MemberBindings.Kind.GET);
        // The camera getter follows the same release split: mainCamera for 26.2 to 26.4,
        // getMainCamera otherwise.
        MethodHandle cameraOf = b.bind(
                "net/minecraft/client/renderer/GameRenderer#"
                        + (settledHud ? "mainCamera" : "getMainCamera")
                        + "()Lnet/minecraft/client/Camera;",
                MemberBindings.Kind.VIRTUAL);
        MethodHandle isDetached = b.bind("net/minecraft/client/Camera#isDetached()Z",
                MemberBindings.Kind.VIRTUAL);
        // Walks from the client through the game renderer to the camera on every call instead of
        // caching the camera.
        detached = () -> (Boolean) MemberBindings.call(isDetached,
                MemberBindings.call(cameraOf, MemberBindings.call(rendererOf, client)));
        vehicle = b.bind(ENTITY + "#getVehicle()L" + ENTITY + ';',
                MemberBindings.Kind.VIRTUAL);
        passengers = b.bind(ENTITY + "#isVehicle()Z", MemberBindings.Kind.VIRTUAL);
        invisible = b.bind(ENTITY + "#isInvisibleTo(Lnet/minecraft/world/entity/player/Player;)Z",
                MemberBindings.Kind.VIRTUAL);
        visit = NicknameText.visitor(b, release);

        // The static field is read once, at construction.
        emptyStyle = MemberBindings.call(b.bind(STYLE + "#EMPTY", MemberBindings.Kind.GET_STATIC));
        empty = b.bind("net/minecraft/network/chat/Component#empty()L" + MUTABLE + ';',
                MemberBindings.Kind.STATIC);
        literal = b.bind(COMPONENT + "#literal(Ljava/lang/String;)L" + MUTABLE + ';',
                MemberBindings.Kind.STATIC);
        withColor = b.bind(STYLE + "#withColor(I)L" + STYLE + ';', MemberBindings.Kind.VIRTUAL);
        setStyle = b.bind(MUTABLE + "#setStyle(L" + STYLE + ";)L" + MUTABLE + ';',
                MemberBindings.Kind.VIRTUAL);
        append = b.bind(MUTABLE + "#append(L" + COMPONENT + ";)L" + MUTABLE + ';',
                MemberBindings.Kind.VIRTUAL);

        // The observers are passed in a fixed order: label, color, scale, alpha, shadow, then a
        // visibility check. That order has to line up with the parameters of NametagHooks.specs.
        List<HookSpec> instrumented = NametagHooks.specs(release,
                (events, args) -> observeLabel(args),
                (events, args) -> color(args),
                (events, args) -> {
                    Policy current = policy;
                    if (current != null) {
                        // Scale and alpha receive the vanilla value in args[0] and replace it with
                        // the policy's result.
                        args[0] = current.scale((Float) args[0]);
                    }
                },
                (events, args) -> {
                    Policy current = policy;
                    if (current != null) {
                        args[0] = current.alpha((Float) args[0]);
                    }
                },
                (events, args) -> {
                    Policy current = policy;
                    if (current != null) {
                        args[0] = current.shadow();
                    }
                },
                (events, args) -> {
                    Policy current = policy;
                    // This check passes true as the vanilla visibility, so only the policy decides
                    // whether args[0] is nulled.
                    if (current != null && args[0] != null
                            && !visible(current, true, args[1])) {
                        args[0] = null;
                    }
                });
        events = instrumented.stream().map(HookSpec::id).toList();
        hooks.addAll(instrumented);
    }

    /**
     * args[0] is the vanilla named flag, args[1] the entity and args[2] the eye height. An
     * optional args[3] supplies the point; without it the entity itself is reported as the point.
     */
    private void observeLabel(Object[] args) {
        Policy current = policy;
        Object entity = args[1];
        boolean named = (Boolean) args[0];
        if (current != null) {
            named = visible(current, named, entity);
            // The policy's decision is written back before any early return, so it applies even
            // when observation is skipped.
            args[0] = named;
        }
        // Labels are not observed while the GUI is hidden.
        if (observer == null || hidden.getAsBoolean()) return;
        Object local = player.get();
        // Entities invisible to the local player are not observed.
        if (local == null || (Boolean) MemberBindings.call(invisible, entity, local)) return;
        // The local player's own label is only observed in third person and
        // when not riding.
        if (entity == local && (!detached.getAsBoolean()
                || MemberBindings.call(vehicle, entity) != null)) {
            return;
        }
        // An unnamed label is still observed when the policy would show it given vanilla
        // visibility.
        if (current != null && !named && !visible(current, true, entity)) {
            return;
        }
        // Example: a policy whose scale doubles its input reports a type scale of 2; with no
        // policy it is 1.
        observer.capture(entity, args.length > 3 ? args[3] : entity, named,
                (Float) args[2], current == null ? 1f : current.scale(1f));
    }

    /**
     * own is true only for the local player. eligible also requires the GUI to be shown, a
     * detached camera, no vehicle and the player not invisible to itself. For any other entity the
     * own, eligible and passenger flags are all false.
     */
    private boolean visible(Policy current, boolean vanilla, Object entity) {
        boolean own = entity != null && entity == player.get();
        boolean guiHidden = hidden.getAsBoolean();
        boolean eligible = own && !guiHidden && detached.getAsBoolean()
                && MemberBindings.call(vehicle, entity) == null
                && !(Boolean) MemberBindings.call(invisible, entity, entity);
        return current.visible(vanilla, own, eligible,
                own && (Boolean) MemberBindings.call(passengers, entity), guiHidden);
    }

    /**
     * Only the local player's non-null name is recolored, and only when the policy asks for it.
     */
    private void color(Object[] args) {
        Policy current = policy;
        if (current == null || !current.replaceOwnColor() || args[0] == null
                || args[1] != player.get()) {
            return;
        }
        Object replacement = MemberBindings.call(empty);
        // Only the low 24 bits are kept, so an alpha byte from ownColor is dropped; for example
        // 0xFF336699 becomes 0x336699. ownColor is given -1 as its argument.
        int rgb = current.ownColor(-1) & 0x00ff_ffff;
        // The proxy implements whatever type the release's visit handle takes as its second
        // parameter.
        Class<?> visitorType = visit.type().parameterType(1);
        Object visitor = Proxy.newProxyInstance(visitorType.getClassLoader(),
                new Class<?>[]{visitorType}, (proxy, method, methodArgs) -> {
            // Default methods run their own body. Every other call is treated as a styled run,
            // with the style in methodArgs[0] and the text in methodArgs[1].
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, methodArgs);
            }
            // Each run keeps its style with the owner color; color codes in the
            // text are reset so they cannot override it.
            Object run = MemberBindings.call(literal,
                    COLORS.matcher((String) methodArgs[1]).replaceAll("§r"));
            MemberBindings.call(append, replacement,
                    MemberBindings.call(setStyle, run,
                            MemberBindings.call(withColor, methodArgs[0], rgb)));
            return java.util.Optional.empty();
        });
        MemberBindings.call(visit, args[0], visitor, emptyStyle);
        // The rebuilt component replaces the original name in the hook argument.
        args[0] = replacement;
    }

    /** Returns the service, or null when its members cannot be resolved. */
    public static ModernNametag bind(neutron.spi.Host host, MemberBindings members,
            Object client, java.util.function.Supplier<?> player, List<HookSpec> hooks) {
        try {
            // LinkageError is caught as well, so a missing class also yields null instead of
            // failing the caller.
            return new ModernNametag(host.releaseId(), members, client, player, hooks);
        } catch (UnresolvedSymbolException | LinkageError failure) {
            host.log("Nametag unavailable", failure);
            return null;
        }
    }

    @Override
    public boolean available(HookInstaller hooks) {
        // False if any one nametag hook is inactive.
        return events.stream().allMatch(hooks::active);
    }

    @Override
    public void policy(Policy policy) {
        // May be null, which makes every observer keep the vanilla values.
        this.policy = policy;
    }
}
