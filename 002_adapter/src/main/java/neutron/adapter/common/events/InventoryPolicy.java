/*
 * Adapts inventory-screen presentation across game releases and mod loaders by choosing which
 * members to hook and reacting when those hooks fire. bind resolves the handles, builds the hook
 * specs and, where possible, attaches a ContainerTooltips that uses this object's client reference
 * and container-screen lookup. The hooks can drop the background, scale tooltips through the pose
 * stack, and wrap the tooltip positioner so positions are computed in unscaled coordinates.
 * Settings are swapped as one volatile record by apply and clear, and each hook reads a single
 * snapshot of it.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.ScrollableTooltipAccess;

public final class InventoryPolicy implements InventoryPresentation {
    static final String GUI = "net/minecraft/client/gui/";
    static final String SCREEN = GUI + "screens/Screen";
    static final String POSITION =
            GUI + "screens/inventory/tooltip/ClientTooltipPositioner";
    static final String POSE = "com/mojang/blaze3d/vertex/PoseStack";
    static final String MATRIX = "org/joml/Matrix3x2fStack";
    private static final String BACKGROUND = "inventory-background";
    private static final String PLACEMENT = "inventory-tooltip-placement";
    private static final String DRAW = "inventory-tooltip-draw";
    /**
     * Null means no presentation change is active; each hook copies it into a local once, so one
     * call never mixes two settings.
     */
    private volatile Settings settings;
    final Object minecraft;
    /**
     * Stays null when ContainerTooltips cannot be built; its hooks are then never added, though
     * tooltips may still return this null.
     */
    private ContainerTooltips tooltips;
    private final Class<?> container;
    private final MethodHandle screen;
    private final MethodHandle level;
    private final MethodHandle position;
    private final MethodHandle pose;
    private final MethodHandle scale;
    /**
     * Selects the three-float PoseStack scale instead of the two-float matrix stack scale.
     */
    private final boolean pose3d;

    private InventoryPolicy(MemberBindings members, Object minecraft, String graphics,
            boolean pose3d, boolean guiScreen) throws ReflectiveOperationException {
        this.minecraft = minecraft;
        this.pose3d = pose3d;
        container = members.type("net/minecraft/client/gui/screens/inventory/AbstractContainerScreen");
        // With guiScreen, Gui#screen() is fed by the client's gui field through filterArguments,
        // so in both modes the handle takes the client object and returns the current screen.
        screen = guiScreen ? MethodHandles.filterArguments(members.bind(
                GUI + "Gui#screen()L" + SCREEN + ";", MemberBindings.Kind.VIRTUAL), 0,
                members.bind("net/minecraft/client/Minecraft#gui", MemberBindings.Kind.GET))
                : members.bind("net/minecraft/client/Minecraft#screen", MemberBindings.Kind.GET);
        level = members.bind("net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
        position = members.bind(POSITION + "#positionTooltip(IIIIII)Lorg/joml/Vector2ic;",
                MemberBindings.Kind.VIRTUAL);
        pose = members.bind(graphics + "#pose()L"
                + (pose3d ? POSE : MATRIX) + ";", MemberBindings.Kind.VIRTUAL);
        // The matrix stack's two-float scale method is found by reflection on the class that pose
        // returns.
        scale = pose3d ? members.bind(POSE + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL)
                : MethodHandles.publicLookup().unreflect(pose.type().returnType().getMethod(
                "scale", float.class, float.class));
    }

    public static InventoryPolicy bind(Host host, MemberBindings members, Object minecraft,
            List<HookSpec> specs) {
        String release = host.releaseId();
        String loader = host.loader();
        boolean pose3d = release.equals("1.20.1") || release.equals("1.21.4");
        try {
            var policy = new InventoryPolicy(members, minecraft,
                    InventoryPolicy.graphics(release), pose3d,
                    Set.of("26.2", "26.3", "26.4").contains(release));
            // Presentation hooks are added before ContainerTooltips is tried, so a failure there
            // only drops scrolling and still returns the policy; a failure above returns null.
            specs.addAll(hooks(release, loader, policy));
            try {
                policy.tooltips = new ContainerTooltips(policy, members,
                        minecraft.getClass().getClassLoader(), release.equals("26.4"));
                specs.addAll(tooltipHooks(release, loader, policy));
            } catch (UnresolvedSymbolException | ReflectiveOperationException
                    | LinkageError unavailable) {
                host.log("Scrollable Tooltips unavailable", unavailable);
            }
            return policy;
        } catch (UnresolvedSymbolException | ReflectiveOperationException | LinkageError unavailable) {
            host.log("Inventory presentation unavailable", unavailable);
            return null;
        }
    }

    /**
     * Same as the overload below, with the loader taken as unpatched.
     */
    static List<HookSpec> tooltipHooks(String release, InventoryPolicy policy) {
        return tooltipHooks(release, "vanilla", policy);
    }

    static List<HookSpec> tooltipHooks(String release, String loader,
                                       InventoryPolicy policy) {
        boolean patched = patchedLoader(loader);
        var hooks = new ArrayList<HookSpec>();
        // 26.4 hooks the Tooltip conversion once; other releases hook the text method of both the
        // container and creative screens, with the creative hook given 2 on the two older releases
        // and 3 otherwise.
        if (release.equals("26.4")) {
            hooks.add(new HookSpec("slot-tooltip-text", ContainerTooltips.TOOLTIP
                    + "#toCharSequence(Lnet/minecraft/client/Minecraft;)Ljava/util/List;",
                    HookSpec.Site.TOOLTIP_TEXT, 1, List.of(-1, 0), false,
                    (event, args) -> policy.tooltips.text(args)));
        } else {
            hooks.add(new HookSpec("tooltip-text", ContainerTooltips.CONTAINER
                    + ContainerTooltips.TEXT, HookSpec.Site.TOOLTIP_TEXT, 1,
                    List.of(-1, 0), false, (event, args) -> policy.tooltips.text(args)));
            hooks.add(new HookSpec("creative-tooltip-text", ContainerTooltips.CREATIVE
                    + ContainerTooltips.TEXT, HookSpec.Site.TOOLTIP_TEXT,
                    release.equals("1.20.1") || release.equals("1.21.4") ? 2 : 3,
                    List.of(-1, 0), false, (event, args) -> policy.tooltips.text(args)));
        }
        hooks.add(new HookSpec("tooltip-wheel",
                "net/minecraft/client/MouseHandler#onScroll(JDD)V", patched ? HookSpec.Site.LOADER_TOOLTIP_WHEEL
                : release.startsWith("26.") ? HookSpec.Site.ZOOM_SCROLL_26 : HookSpec.Site.ZOOM_SCROLL,
                1, List.of(), false, (event, args) -> {
            if (patched) policy.tooltips.loaderWheel(args);
            else policy.tooltips.wheel(args);
        }));
        return hooks;
    }

    private static boolean patchedLoader(String loader) {
        return "forge".equals(loader) || "neoforge".equals(loader);
    }

    // Releases starting with "26." renamed the graphics class.
    static String graphics(String release) {
        return GUI + (release.startsWith("26.") ? "GuiGraphicsExtractor" : "GuiGraphics");
    }

    static List<HookSpec> hooks(String release, String loader, InventoryPolicy policy) {
        // first and old pick the method names and parameter lists used by the oldest release and
        // by the two older releases.
        boolean first = release.equals("1.20.1");
        boolean old = first || release.equals("1.21.4");
        boolean extractor = release.startsWith("26.");
        String graphics = graphics(release);
        String background = first ? "renderBackground"
                : extractor ? "extractTransparentBackground" : "renderTransparentBackground";
        String tooltip = old ? "renderTooltipInternal" : extractor ? "tooltip" : "renderTooltip";
        // For first the resource parameter is dropped entirely.
        String resource = first ? "" : "Lnet/minecraft/resources/"
                + (old ? "ResourceLocation" : "Identifier") + ";";
        boolean patched = patchedLoader(loader);
        // Patched loaders on newer releases add an ItemStack parameter to the tooltip method.
        String stack = !old && patched ? "Lnet/minecraft/world/item/ItemStack;" : "";
        // For 1.21.4 on vanilla this builds GuiGraphics#renderTooltipInternal with Font, List,
        // int, int, ClientTooltipPositioner and ResourceLocation parameters, returning void.
        String draw = graphics + "#" + tooltip
                + "(Lnet/minecraft/client/gui/Font;Ljava/util/List;IILnet/minecraft/client/gui/" +
                "screens/inventory/tooltip/ClientTooltipPositioner;" + resource
                + (release.equals("26.4") ? "I" : release.equals("26.3") ? "Z" : "")
                + stack + ")V";
        // Placement and draw hook the same tooltip method at two sites, so placement wraps the
        // positioner and draw scales the pose for one call.
        return List.of(new HookSpec(BACKGROUND, SCREEN + "#" + background + "(L" + graphics + ";)V",
                HookSpec.Site.INVENTORY_BACKGROUND, 1, List.of(), false,
                (event, args) -> policy.background(args)),
                new HookSpec(PLACEMENT, draw,
                        HookSpec.Site.INVENTORY_PLACEMENT, 1, List.of(), false,
                        (event, args) -> policy.placement(args)),
                new HookSpec(DRAW, draw, HookSpec.Site.INVENTORY_DRAW,
                        1, List.of(-1), false, (event, args) -> policy.draw(args[0])));
    }

    public boolean available(HookInstaller hooks) {
        // All three hooks are needed; a missing one would leave scaling or background handling
        // half applied.
        return hooks.active(BACKGROUND) && hooks.active(PLACEMENT) && hooks.active(DRAW);
    }

    public ScrollableTooltipAccess tooltips(HookInstaller hooks) {
        // Scrolling is offered only when placement, draw, the wheel hook and the text hooks of the
        // current mode are all active.
        return hooks.active(PLACEMENT) && hooks.active(DRAW) &&
                (hooks.active("slot-tooltip-text") || (hooks.active("tooltip-text")
                        && hooks.active("creative-tooltip-text")))
                && hooks.active("tooltip-wheel") ? tooltips : null;
    }

    public void detach() {
        // Clears the settings and detaches the tooltip policy, which also resets it.
        clear();
        if (tooltips != null) {
            tooltips.policy(null);
        }
    }

    Object containerScreen() {
        // Any screen that is not a container screen is reported as null, so other screens are
        // never changed.
        var current = MemberBindings.call(screen, minecraft);
        return container.isInstance(current) ? current : null;
    }

    public void apply(boolean darkBackground, boolean centerWithEffects, float tooltipScale) {
        settings = new Settings(darkBackground, tooltipScale);
    }

    public void clear() {
        settings = null;
    }

    private void background(Object[] args) {
        var current = settings;
        try {
            // Only with settings present, dark off, a container screen as args[1] and a level
            // loaded is args[0] set to 0.
            if (current != null && !current.dark && container.isInstance(args[1])
                    && level.invoke(minecraft) != null) {
                args[0] = 0;
            }
        } catch (Throwable failure) {
            // MethodHandle.invoke declares Throwable, so failures are rethrown unchecked.
            throw new IllegalStateException(failure);
        }
    }

    private float tooltipScale() throws Throwable {
        var current = settings;
        // A scrolling tooltip takes its scale from the policy and ignores the settings.
        if (tooltips != null && tooltips.drawing()) return tooltips.scale();
        // Otherwise scaling applies only with settings set, a scale other than 1, and a container
        // screen open.
        return current == null || current.scale == 1.0F
                || !container.isInstance(screen.invoke(minecraft)) ? 1.0F : current.scale;
    }

    private void placement(Object[] args) {
        try {
            // Must run before tooltipScale, because beginPlacement decides drawing, which chooses
            // the scale source.
            if (tooltips != null) tooltips.beginPlacement();
            float factor = tooltipScale();
            boolean scroll = tooltips != null && tooltips.drawing();
            // With no scaling and no scrolling the original positioner is kept untouched.
            if (factor == 1.0F && !scroll) return;
            var delegate = args[0];
            // The receiver type of positionTooltip is the positioner interface the proxy
            // implements.
            Class<?> type = position.type().parameterType(0);
            // Wraps the positioner so it works in unscaled coordinates.
            args[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, values) -> {
                // The first four arguments are divided by the scale and the last two pass through,
                // so the result, once draw multiplies the pose by the same factor, lands at
                // matching screen coordinates.
                var preferred = position.invoke(delegate, unscale(values[0], factor),
                        unscale(values[1], factor), unscale(values[2], factor),
                        unscale(values[3], factor), (int) values[4], (int) values[5]);
                return scroll ? tooltips.place(preferred, values) : preferred;
            });
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static int unscale(Object value, float factor) {
        // Rounds down after dividing: 300 at 1.5 gives 200, and 301 at 2.0 gives 150.
        return (int) Math.floor((int) value / factor);
    }

    private void draw(Object graphics) {
        try {
            float factor = tooltipScale();
            // Scale 1 leaves the pose alone, matching placement's shortcut.
            if (factor == 1.0F) return;
            var stack = pose.invoke(graphics);
            // The 3D pose keeps z at 1 so only the on-screen size changes.
            if (pose3d) scale.invoke(stack, factor, factor, 1.0F);
            else scale.invoke(stack, factor, factor);
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    private record Settings(boolean dark, float scale) { }
}
