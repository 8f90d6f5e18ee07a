/*
 * Tracks the slot tooltip of an open container screen so a scroll policy can move through long
 * tooltips with the mouse wheel. The text hook records the hovered stack and a snapshot of the
 * carried stack, lets the policy pick the first visible line, trims the line list, and marks the
 * tooltip pending. beginPlacement turns pending into drawing only while the same hover still
 * holds, and place then returns the position the policy chooses. Wheel hooks pass scroll deltas to
 * the policy and swallow them when it consumes them. Whenever the hover stops matching, the hover
 * state is cleared and the policy reset, so scroll state never carries over to another slot.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.ScrollableTooltipAccess;

final class ContainerTooltips implements ScrollableTooltipAccess {
    static final String CONTAINER = "net/minecraft/client/gui/screens/inventory/AbstractContainerScreen";
    static final String STACK = "net/minecraft/world/item/ItemStack";
    static final String CREATIVE = "net/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen";
    /**
     * Member suffix appended to both CONTAINER and CREATIVE, naming the same tooltip-text method
     * on each screen type.
     */
    static final String TEXT = "#getTooltipFromContainerItem(Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;";
    private final InventoryPolicy inventory;
    private final MethodHandle slot;
    private final MethodHandle item;
    private final MethodHandle count;
    private final MethodHandle height;
    private final MethodHandle window;
    private final MethodHandle vector;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle player;
    private final MethodHandle menu;
    private final MethodHandle carried;
    static final String SLOT_WIDGET =
            "net/minecraft/client/gui/components/inventory/SlotWidget";
    static final String TOOLTIP = "net/minecraft/client/gui/components/Tooltip";
    private final MethodHandle slotValue, tooltipHolder, tooltipValue, messages;
    /**
     * Snapshot of the carried stack from the last accepted text call, compared by identity and by
     * count, so picking up, placing or splitting the cursor stack ends the hover.
     */
    private Object carriedStack;
    private int carriedCount;
    private ScrollableTooltipAccess.Policy policy;
    /**
     * pending is set by text and consumed by beginPlacement; drawing stays true from a matching
     * placement until the next placement or a clearHover.
     */
    private boolean pending;
    private boolean drawing;

    ContainerTooltips(InventoryPolicy inventory, MemberBindings members, ClassLoader loader,
            boolean widgets) throws ReflectiveOperationException {
        this.inventory = inventory;
        // In widget mode the hovered slot is a slot widget, and the next four handles unwrap its
        // Slot and reach its tooltip messages; otherwise the hoveredSlot field is read and those
        // handles stay null, which the methods below use to tell the two modes apart.
        slot = widgets ? members.bind(CONTAINER + "#getHoveredSlot()L" + SLOT_WIDGET + ";",
                MemberBindings.Kind.VIRTUAL) : members.bind(CONTAINER + "#hoveredSlot",
                MemberBindings.Kind.GET);
        slotValue = widgets ? members.bind(SLOT_WIDGET + "#slot()Lnet/minecraft/world/inventory/Slot;",
                MemberBindings.Kind.VIRTUAL) : null;
        tooltipHolder = widgets ? members.bind(
                "net/minecraft/client/gui/components/AbstractWidget#tooltip",
                MemberBindings.Kind.GET) : null;
        tooltipValue = widgets ? members.bind(
                "net/minecraft/client/gui/components/WidgetTooltipHolder#get()L"
                        + TOOLTIP + ";", MemberBindings.Kind.VIRTUAL) : null;
        messages = widgets ? members.bind(TOOLTIP + "#messages",
                MemberBindings.Kind.GET) : null;
        item = members.bind("net/minecraft/world/inventory/Slot#getItem()L" + STACK + ";",
                MemberBindings.Kind.VIRTUAL);
        count = members.bind(STACK + "#getCount()I", MemberBindings.Kind.VIRTUAL);
        player = members.bind("net/minecraft/client/Minecraft#player", MemberBindings.Kind.GET);
        menu = members.bind("net/minecraft/world/entity/player/Player#containerMenu",
                MemberBindings.Kind.GET);
        carried = members.bind("net/minecraft/world/inventory/AbstractContainerMenu#getCarried()L"
                + STACK + ";", MemberBindings.Kind.VIRTUAL);
        String win = "com/mojang/blaze3d/platform/Window";
        window = members.bind("net/minecraft/client/Minecraft#getWindow()L" + win + ";",
                MemberBindings.Kind.VIRTUAL);
        height = members.bind(win + "#getGuiScaledHeight()I", MemberBindings.Kind.VIRTUAL);
        // forName with false loads the vector types from the supplied loader without initializing
        // them; the constructor builds place's result and the accessors read the preferred
        // position.
        var lookup = MethodHandles.publicLookup();
        var result = Class.forName("org.joml.Vector2i", false, loader);
        vector = lookup.findConstructor(result, MethodType.methodType(void.class, int.class,
                int.class));
        var xy = Class.forName("org.joml.Vector2ic", false, loader);
        x = lookup.findVirtual(xy, "x", MethodType.methodType(int.class));
        y = lookup.findVirtual(xy, "y", MethodType.methodType(int.class));
    }

    @Override
    public void policy(ScrollableTooltipAccess.Policy next) {
        if (policy != null) policy.reset();
        clearHover();
        policy = next;
    }

    /**
     * Goes client, player, containerMenu, getCarried; with no player the result is null, which
     * size counts as 0.
     */
    private Object carriedItem() {
        var activePlayer = MemberBindings.call(player, inventory.minecraft);
        return activePlayer == null ? null : MemberBindings.call(carried,
                MemberBindings.call(menu, activePlayer));
    }

    private int size(Object stack) {
        return stack == null ? 0 : (int) MemberBindings.call(count, stack);
    }

    private void clearHover() {
        carriedStack = null;
        carriedCount = 0;
        drawing = false;
        pending = false;
    }

    /**
     * True only with a policy set, a container screen open, a hovered slot holding a stack the
     * policy accepts, and the same carried stack object and count as when text last ran.
     */
    private boolean hovered() {
        if (policy == null) return false;
        var screen = inventory.containerScreen();
        var hovered = screen == null ? null : MemberBindings.call(slot, screen);
        // In widget mode the widget is unwrapped to its Slot before its item is read.
        if (hovered != null && slotValue != null) {
            hovered = MemberBindings.call(slotValue, hovered);
        }
        var stack = hovered == null ? null : MemberBindings.call(item, hovered);
        if (stack == null || !policy.matches(screen, hovered, stack, size(stack))) return false;
        // The hover only stays valid while the carried stack is unchanged.
        var current = carriedItem();
        return current == carriedStack && size(current) == carriedCount;
    }

    @Override
    public void checkHover() {
        if (policy != null && !hovered()) {
            clearHover();
            policy.reset();
        }
    }

    /**
     * args[0] holds the computed line list and may be replaced. In widget mode args[1] must be the
     * hovered widget's own Tooltip; otherwise args[1] must be the open screen and args[2] the
     * hovered slot's exact stack, so tooltips built for anything else are ignored.
     */
    void text(Object[] args) {
        // Cleared first, so a tooltip that fails any check below is never marked for drawing.
        pending = false;
        var screen = inventory.containerScreen();
        if (policy == null || screen == null) return;
        var hovered = MemberBindings.call(slot, screen);
        if (hovered == null) return;
        Object stack;
        if (slotValue != null) {
            if (MemberBindings.call(tooltipValue, MemberBindings.call(tooltipHolder, hovered))
                    != args[1]) {
                return;
            }
            hovered = MemberBindings.call(slotValue, hovered);
            stack = MemberBindings.call(item, hovered);
        } else {
            if (args[1] != screen || MemberBindings.call(item, hovered) != args[2]) return;
            stack = args[2];
        }
        List<?> lines = (List<?>) args[0];
        // An empty tooltip ends the hover, since there is nothing to scroll.
        if (lines.isEmpty()) {
            clearHover();
            policy.reset();
            return;
        }
        var current = carriedItem();
        int currentCount = size(current);
        // A changed carried stack restarts the policy's scroll state before the new snapshot is
        // stored.
        if (carriedStack != current || carriedCount != currentCount) {
            policy.reset();
        }
        carriedStack = current;
        carriedCount = currentCount;
        // In widget mode the policy sees the Tooltip's messages from args[1], while lines.size()
        // still gives the line count; the scaled window height lets it fit lines to the screen.
        List<?> content = messages == null ? lines : (List<?>) MemberBindings
                .call(messages, args[1]);
        int first = policy.prepare(screen, hovered, stack,
                (int) MemberBindings.call(count, stack), content, lines.size(),
                (int) MemberBindings.call(height, MemberBindings.call(window, inventory.minecraft)));
        if (first > 0) args[0] = lines.subList(first, lines.size());
        pending = true;
    }

    void wheel(Object[] args) {
        // A zeroed delta hides a consumed scroll from the normal scroll handling.
        if (consumeWheel((double) args[0], true)) args[0] = 0.0D;
    }

    void loaderWheel(Object[] args) {
        // Skips scrolls already marked handled. The tooltip counts as visible only after placement
        // and with no newer text waiting, and a consumed scroll is marked handled through args[0].
        if (!(boolean) args[0] && consumeWheel((double) args[1], drawing && !pending)) {
            args[0] = true;
        }
    }

    private boolean consumeWheel(double delta, boolean visible) {
        if (policy == null) return false;
        // Away from the hover, a scroll resets the policy and is never consumed.
        if (hovered()) return visible && policy.wheel(delta);
        clearHover();
        policy.reset();
        return false;
    }

    void beginPlacement() {
        // Must follow text for the same tooltip: only text that was prepared and whose hover still
        // holds is drawn with scrolling.
        drawing = pending && hovered();
        pending = false;
    }

    boolean drawing() {
        return drawing;
    }

    float scale() {
        // drawing can only be true while a policy is set, so callers that check drawing first
        // never reach a null policy.
        return policy.scale();
    }

    Object place(Object preferred, Object[] values) {
        // values are the positioner's six ints: policy.x gets the first and fifth plus the
        // preferred x, policy.y the second and sixth plus the preferred y.
        return MemberBindings.call(vector, policy.x((int) values[0], (int) values[4],
                (int) MemberBindings.call(x, preferred)), policy.y((int) values[1],
                (int) values[5], (int) MemberBindings.call(y, preferred)));
    }
}
