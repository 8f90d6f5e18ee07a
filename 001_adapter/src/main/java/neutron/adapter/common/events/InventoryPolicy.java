/*
 * Lets a dark-background setting and a tooltip scale factor take effect while a container screen
 * is open, by observing the inventory background and tooltip draw calls. bind resolves every
 * reflective member through MemberBindings, builds the HookSpecs for the detected release and
 * loader, and then tries to attach a ContainerTooltips helper. At runtime the placement hook wraps
 * the tooltip positioner and the draw hook scales the pose by the same factor. Both read the
 * volatile settings snapshot that apply writes and clear or detach reset. While the helper is
 * drawing, its own scale takes the place of the configured one.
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
    static final String POSITION = GUI + "screens/inventory/tooltip/ClientTooltipPositioner";
    static final String POSE = "com/mojang/blaze3d/vertex/PoseStack";
    static final String MATRIX = "org/joml/Matrix3x2fStack";
    private static final String BACKGROUND = "inventory-background";
    private static final String PLACEMENT = "inventory-tooltip-placement";
    private static final String DRAW = "inventory-tooltip-draw";
    /**
     * The whole record is replaced at once, so hook code reads dark and scale from one consistent
     * snapshot. Null means nothing has been applied, which turns off both the background change
     * and the scaling.
     */
    private volatile Settings settings;

    private record Settings(boolean dark, float scale) {}

    final Object minecraft;
    /**
     * Assigned in bind after construction and left null when the scrollable-tooltip symbols don't
     * resolve, so every use checks for null first.
     */
    private ContainerTooltips tooltips;
    private final Class<?> container;
    private final MethodHandle screen;
    private final MethodHandle level;
    private final MethodHandle position;
    private final MethodHandle pose;
    private final MethodHandle scale;
    /**
     * True only on 1.20.1 and 1.21.4, where pose() returns a PoseStack scaled with three floats;
     * other releases return a Matrix3x2fStack scaled with two.
     */
    private final boolean pose3d;

    /**
     * A release id starting with "26." selects the extractor class, so "26.3" gives GUI +
     * "GuiGraphicsExtractor" and "1.21.4" gives GUI + "GuiGraphics".
     */
    static String graphics(String release) {
        return GUI + (release.startsWith("26.") ? "GuiGraphicsExtractor" : "GuiGraphics");
    }

    private InventoryPolicy(MemberBindings members, Object minecraft, String graphics,
            boolean pose3d, boolean guiScreen) throws ReflectiveOperationException {
        this.minecraft = minecraft;
        this.pose3d = pose3d;
        container = members.type(GUI + "screens/inventory/AbstractContainerScreen");
        // With guiScreen set, filterArguments passes the result of the Minecraft#gui getter into
        // Gui#screen(), so the combined handle still takes the client instance like the direct
        // getter does.
        screen = guiScreen
                ? MethodHandles.filterArguments(members.bind(
                        GUI + "Gui#screen()L" + SCREEN + ";", MemberBindings.Kind.VIRTUAL),
                        0, members.bind("net/minecraft/client/Minecraft#gui",
                                MemberBindings.Kind.GET))
                : members.bind("net/minecraft/client/Minecraft#screen",
                        MemberBindings.Kind.GET);
        level = members.bind("net/minecraft/client/Minecraft#level", MemberBindings.Kind.GET);
        position = members.bind(POSITION + "#positionTooltip(IIIIII)Lorg/joml/Vector2ic;",
                MemberBindings.Kind.VIRTUAL);
        pose = members.bind(graphics + "#pose()L"
                + (pose3d ? POSE : MATRIX) + ";", MemberBindings.Kind.VIRTUAL);
        // For the two-float matrix, scale is looked up by reflection on the return type of pose
        // rather than bound by a symbol.
        scale = pose3d
                ? members.bind(POSE + "#scale(FFF)V", MemberBindings.Kind.VIRTUAL)
                : MethodHandles.publicLookup().unreflect(pose.type().returnType()
                        .getMethod("scale", float.class, float.class));
    }

    public static InventoryPolicy bind(Host host, MemberBindings members,
            Object minecraft, List<HookSpec> specs) {
        String release = host.releaseId();
        String loader = host.loader();
        boolean pose3d = release.equals("1.20.1") || release.equals("1.21.4");
        try {
            InventoryPolicy policy = new InventoryPolicy(members, minecraft,
                    graphics(release), pose3d,
                    Set.of("26.2", "26.3", "26.4").contains(release));
            // Core hooks are added before the helper is tried, so a failure in the inner try drops
            // only the scrollable-tooltip hooks and a working policy is still returned.
            specs.addAll(hooks(release, loader, policy));
            try {
                policy.tooltips = new ContainerTooltips(policy, members,
                        minecraft.getClass().getClassLoader(), release.equals("26.4"));
                specs.addAll(tooltipHooks(release, loader, policy));
            } catch (UnresolvedSymbolException | ReflectiveOperationException | LinkageError unavailable) {
                host.log("Scrollable Tooltips unavailable", unavailable);
            }
            return policy;
        } catch (UnresolvedSymbolException | ReflectiveOperationException | LinkageError unavailable) {
            // Any resolution failure in the constructor or while building the core hooks makes
            // bind return null instead of a policy.
            host.log("Inventory presentation unavailable", unavailable);
            return null;
        }
    }

    /**
     * Treats the loader as "vanilla", which is neither forge nor neoforge, so the unpatched wheel
     * site is chosen.
     */
    static List<HookSpec> tooltipHooks(String release, InventoryPolicy policy) {
        return tooltipHooks(release, "vanilla", policy);
    }

    static List<HookSpec> tooltipHooks(String release, String loader,
            InventoryPolicy policy) {
        boolean patched = patchedLoader(loader);
        var hooks = new ArrayList<HookSpec>();
        // On 26.4 a single hook on Tooltip#toCharSequence replaces the two container-screen text
        // hooks; all of them route to tooltips.text.
        if (release.equals("26.4")) {
            hooks.add(new HookSpec("slot-tooltip-text",
                    "net/minecraft/client/gui/components/Tooltip#toCharSequence(Lnet/minecraft/"
                    + "client/Minecraft;)Ljava/util/List;", HookSpec.Site.TOOLTIP_TEXT, 1,
                    List.of(-1, 0), false, (events, args) -> policy.tooltips.text(args)));
        } else {
            hooks.add(new HookSpec("tooltip-text", GUI + "screens/inventory/"
                    + "AbstractContainerScreen#getTooltipFromContainerItem(Lnet/minecraft/"
                    + "world/item/ItemStack;)Ljava/util/List;", HookSpec.Site.TOOLTIP_TEXT, 1,
                    List.of(-1, 0), false, (events, args) -> policy.tooltips.text(args)));
            hooks.add(new HookSpec("creative-tooltip-text", GUI + "screens/inventory/"
                    + "CreativeModeInventoryScreen#getTooltipFromContainerItem(Lnet/minecraft/"
                    + "world/item/ItemStack;)Ljava/util/List;", HookSpec.Site.TOOLTIP_TEXT,
                    release.equals("1.20.1") || release.equals("1.21.4") ? 2 : 3,
                    List.of(-1, 0), false, (events, args) -> policy.tooltips.text(args)));
        }
        // The loader is checked first: forge and neoforge get the loader wheel site and
        // loaderWheel. Otherwise 26.x gets ZOOM_SCROLL_26, other releases get ZOOM_SCROLL, and
        // both go to wheel.
        hooks.add(new HookSpec("tooltip-wheel", "net/minecraft/client/MouseHandler#onScroll(JDD)V",
                patched ? HookSpec.Site.LOADER_TOOLTIP_WHEEL
                        : release.startsWith("26.") ? HookSpec.Site.ZOOM_SCROLL_26
                                : HookSpec.Site.ZOOM_SCROLL, 1, List.of(), false,
                (events, args) -> {
                    if (patched) {
                        policy.tooltips.loaderWheel(args);
                    } else {
                        policy.tooltips.wheel(args);
                    }
                }));
        return hooks;
    }

    private static boolean patchedLoader(String loader) {
        return "forge".equals(loader) || "neoforge".equals(loader);
    }

    /**
     * Derives the draw-method descriptor from release facts. For example, 1.21.4 is old but
     * neither first nor extractor, which gives renderTooltipInternal, a ResourceLocation
     * parameter, no trailing flag and no ItemStack, that is
     * (Font;List;II;ClientTooltipPositioner;ResourceLocation;)V on GuiGraphics.
     */
    static List<HookSpec> hooks(String release, String loader, InventoryPolicy policy) {
        boolean first = release.equals("1.20.1");
        boolean old = first || release.equals("1.21.4");
        boolean extractor = release.startsWith("26.");
        String graphics = graphics(release);
        String background = first ? "renderBackground"
                : extractor ? "extractTransparentBackground" : "renderTransparentBackground";
        String tooltip = old ? "renderTooltipInternal" : extractor ? "tooltip" : "renderTooltip";
        String resource = first ? "" : "Lnet/minecraft/resources/"
                + (old ? "ResourceLocation" : "Identifier") + ";";
        boolean patched = patchedLoader(loader);
        // The trailing ItemStack parameter appears only for forge or neoforge on releases after
        // 1.21.4.
        String stack = (old || !patched) ? "" : "Lnet/minecraft/world/item/ItemStack;";
        // 26.4 adds an int and 26.3 a boolean after the resource parameter; other releases add
        // nothing there.
        String draw = graphics + "#" + tooltip
                + "(Lnet/minecraft/client/gui/Font;Ljava/util/List;IILnet/minecraft/client/gui/"
                + "screens/inventory/tooltip/ClientTooltipPositioner;" + resource
                + (release.equals("26.4") ? "I" : release.equals("26.3") ? "Z" : "")
                + stack + ")V";
        // Placement and draw observe the same method at different sites; draw receives args[0]
        // directly rather than the whole array.
        return List.of(
                new HookSpec(BACKGROUND, GUI + "screens/Screen#" + background + "(L"
                        + graphics + ";)V", HookSpec.Site.INVENTORY_BACKGROUND, 1, List.of(), false,
                        (events, args) -> policy.background(args)),
                new HookSpec(PLACEMENT, draw, HookSpec.Site.INVENTORY_PLACEMENT, 1, List.of(),
                        false, (events, args) -> policy.placement(args)),
                new HookSpec(DRAW, draw, HookSpec.Site.INVENTORY_DRAW, 1, List.of(-1), false,
                        (events, args) -> policy.draw(args[0])));
    }

    /**
     * Reports true only when all three hooks are installed, because a partial install cannot both
     * darken and scale.
     */
    public boolean available(HookInstaller hooks) {
        return hooks.active(BACKGROUND) && hooks.active(PLACEMENT) && hooks.active(DRAW);
    }

    /**
     * Because && binds tighter than ||, the text condition holds if the 26.4 hook is active or
     * both older container text hooks are active together; otherwise no helper is exposed.
     */
    public ScrollableTooltipAccess tooltips(HookInstaller hooks) {
        return hooks.active(PLACEMENT) && hooks.active(DRAW)
                && (hooks.active("slot-tooltip-text") || hooks.active("tooltip-text")
                        && hooks.active("creative-tooltip-text"))
                && hooks.active("tooltip-wheel") ? tooltips : null;
    }

    /**
     * Clears the settings and unlinks the helper from this policy by handing it null.
     */
    public void detach() {
        clear();
        if (tooltips != null) {
            tooltips.policy(null);
        }
    }

    /**
     * Yields the current screen only when it is a container screen, otherwise null.
     */
    Object containerScreen() {
        var current = MemberBindings.call(screen, minecraft);
        return container.isInstance(current) ? current : null;
    }

    /**
     * Publishes a fresh snapshot holding only the dark flag and the scale.
     */
    public void apply(boolean darkBackground, boolean centerWithEffects, float tooltipScale) {
        settings = new Settings(darkBackground, tooltipScale);
    }

    @Override
    public void clear() {
        settings = null;
    }

    /**
     * Writes 0 into args[0] only when settings exist, the dark background is off, args[1] is a
     * container screen and a level is loaded; in every other case args stay untouched.
     */
    private void background(Object[] args) {
        var current = settings;
        try {
            if (current != null && !current.dark && container.isInstance(args[1])
                    && (Object) level.invoke(minecraft) != null) {
                args[0] = 0;
            }
        } catch (Throwable failure) {
            // invoke declares Throwable, so failures are wrapped and rethrown unchecked.
            throw new IllegalStateException(failure);
        }
    }

    /**
     * For example, a configured scale of 0.75 gives 0.75 on a container screen but 1 on any other
     * screen, and a helper that is drawing overrides both.
     */
    private float tooltipScale() throws Throwable {
        var current = settings;
        return tooltips != null && tooltips.drawing() ? tooltips.scale()
                : current != null && current.scale != 1F
                        && container.isInstance((Object) screen.invoke(minecraft))
                        ? current.scale : 1F;
    }

    private void placement(Object[] args) {
        try {
            if (tooltips != null) {
                // Called before the early return, so the helper is told about every placement,
                // even at scale 1.
                tooltips.beginPlacement();
            }
            var factor = tooltipScale();
            var scroll = tooltips != null && tooltips.drawing();
            // With no scaling and no scrolling, the original positioner stays in place.
            if (factor == 1F && !scroll) {
                return;
            }
            var delegate = args[0];
            var type = position.type().parameterType(0);
            // Wrap the positioner so it works in unscaled coordinates
            args[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                    (proxy, method, values) -> {
                        // The first four arguments are divided by the factor and floored, while
                        // the mouse position passes through unchanged; for example, 1920 with
                        // factor 1.5 becomes 1280.
                        int x = unscale(values[0], factor);
                        int y = unscale(values[1], factor);
                        int width = unscale(values[2], factor);
                        int height = unscale(values[3], factor);
                        int mouseX = (int) values[4];
                        int mouseY = (int) values[5];
                        var preferred = (Object) position.invoke(delegate, x, y, width, height,
                                mouseX, mouseY);
                        // When scrolling, the helper receives the delegate's result and the
                        // original arguments and returns the final position.
                        return scroll ? tooltips.place(preferred, values) : preferred;
                    });
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Floor rounds toward negative infinity, so -5 with factor 2 gives -3 rather than -2.
     */
    private static int unscale(Object value, float factor) {
        return (int) Math.floor((int) value / factor);
    }

    /**
     * Scales the pose on x and y by the same factor placement used, with z kept at 1 on the 3D
     * stack, and does nothing at exactly 1.
     */
    private void draw(Object graphics) {
        try {
            var factor = tooltipScale();
            if (factor == 1F) {
                return;
            }
            var stack = (Object) pose.invoke(graphics);
            if (pose3d) {
                scale.invoke(stack, factor, factor, 1F);
            } else {
                scale.invoke(stack, factor, factor);
            }
        } catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }
}
