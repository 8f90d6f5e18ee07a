/*
 * Lets a hovered item tooltip in container screens be scrolled and repositioned under a pluggable
 * Policy. Hooks feed three entry points: text trims the tooltip lines and marks a tooltip pending,
 * beginPlacement turns that into drawing for the frame, and place lets the policy shift the
 * position. Wheel hooks consume scroll input while the same slot and cursor stack stay hovered.
 * Any loss of hover or change of the carried stack resets the policy. Two binding modes are
 * supported: slot widgets with tooltip holders, or a plain hovered-slot field.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.port.ScrollableTooltipAccess;

final class ContainerTooltips implements ScrollableTooltipAccess {
    static final String CONTAINER = "net/minecraft/client/gui/screens/inventory/"
            + "AbstractContainerScreen";
    static final String STACK = "net/minecraft/world/item/ItemStack";
    static final String CREATIVE = "net/minecraft/client/gui/screens/inventory/"
            + "CreativeModeInventoryScreen";
    static final String TEXT = "#getTooltipFromContainerItem(L" + STACK + ";)Ljava/util/List;";
    static final String SLOT_WIDGET = "net/minecraft/client/gui/components/inventory/"
            + "SlotWidget";
    static final String TOOLTIP = "net/minecraft/client/gui/components/Tooltip";

    private final InventoryPolicy inventory;
    private final MethodHandle slot;
    private final MethodHandle slotValue;
    private final MethodHandle tooltipHolder;
    private final MethodHandle tooltipValue;
    private final MethodHandle messages;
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
    private Policy policy;
    /**
     * Snapshot of the cursor stack and its count taken in text; scrolling stays valid only while
     * both still match.
     */
    private Object carriedStack;
    private int carriedCount;
    /**
     * pending means text prepared a tooltip this frame; drawing means placement confirmed it is
     * still hovered.
     */
    private boolean pending;
    private boolean drawing;

    ContainerTooltips(InventoryPolicy inventory, MemberBindings members, ClassLoader loader,
                      boolean widgets) throws ReflectiveOperationException {
        this.inventory = inventory;
        // In widget mode the hovered slot is a SlotWidget and slotValue unwraps it; the
        // widget-only handles stay null otherwise, and a null slotValue later selects the plain
        // mode.
        slot = widgets ? members.bind(CONTAINER + "#getHoveredSlot()"
                        + "Lnet/minecraft/client/gui/components/inventory/SlotWidget;",
                MemberBindings.Kind.VIRTUAL)
                : members.bind(CONTAINER + "#hoveredSlot",
                MemberBindings.Kind.GET);
        slotValue = widgets ? members.bind(SLOT_WIDGET + "#slot()"
                        + "Lnet/minecraft/world/inventory/Slot;",
                MemberBindings.Kind.VIRTUAL) : null;
        tooltipHolder = widgets ? members.bind("net/minecraft/client/gui/components/"
                        + "AbstractWidget#tooltip", MemberBindings.Kind.GET) : null;
        tooltipValue = widgets ? members.bind("net/minecraft/client/gui/components/"
                        + "WidgetTooltipHolder#get()Lnet/minecraft/client/gui/components/"
                        + "Tooltip;", MemberBindings.Kind.VIRTUAL) : null;
        messages = widgets ? members.bind(TOOLTIP + "#messages",
                MemberBindings.Kind.GET) : null;
        item = members.bind("net/minecraft/world/inventory/Slot#getItem()"
                + "L" + STACK + ";", MemberBindings.Kind.VIRTUAL);
        count = members.bind(STACK + "#getCount()I", MemberBindings.Kind.VIRTUAL);
        player = members.bind("net/minecraft/client/Minecraft#player",
                MemberBindings.Kind.GET);
        menu = members.bind("net/minecraft/world/entity/player/Player#containerMenu",
                MemberBindings.Kind.GET);
        carried = members.bind("net/minecraft/world/inventory/AbstractContainerMenu"
                + "#getCarried()L" + STACK + ";", MemberBindings.Kind.VIRTUAL);
        var win = "com/mojang/blaze3d/platform/Window";
        window = members.bind("net/minecraft/client/Minecraft#getWindow()"
                + "L" + win + ";", MemberBindings.Kind.VIRTUAL);
        height = members.bind(win + "#getGuiScaledHeight()I", MemberBindings.Kind.VIRTUAL);
        var lookup = MethodHandles.publicLookup();
        var result = Class.forName("org.joml.Vector2i", false, loader);
        vector = lookup.findConstructor(result, MethodType.methodType(void.class, int.class,
                int.class));
        var xy = Class.forName("org.joml.Vector2ic", false, loader);
        x = lookup.findVirtual(xy, "x", MethodType.methodType(int.class));
        y = lookup.findVirtual(xy, "y", MethodType.methodType(int.class));
    }

    /**
     * The outgoing policy is reset and hover state cleared, so no scroll offset carries over to
     * the new one.
     */
    @Override
    public void policy(Policy next) {
        if (policy != null) policy.reset();
        clearHover();
        policy = next;
    }

    private Object carriedItem() {
        var activePlayer = MemberBindings.call(player, inventory.minecraft);
        return activePlayer == null ? null : MemberBindings.call(
                carried, MemberBindings.call(menu, activePlayer));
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
     * Requires a policy, a hovered stack the policy accepts, and a cursor stack that is the same
     * object with the same count as in the last snapshot.
     */
    private boolean hovered() {
        if (policy == null) return false;
        var screen = inventory.containerScreen();
        Object hovered = screen == null ? null : MemberBindings.call(slot, screen);
        if (hovered != null && slotValue != null) hovered = MemberBindings.call(slotValue, hovered);

        var stack = hovered == null ? null : MemberBindings.call(item, hovered);
        if (stack == null || !policy.matches(screen, hovered, stack, size(stack))) return false;
        var current = carriedItem();
        return current == carriedStack && size(current) == carriedCount;
    }

    public void checkHover() {
        if (policy != null && !hovered()) {
            clearHover();
            policy.reset();
        }
    }

    void text(Object[] args) {
        // Cleared first, so every early return leaves no pending tooltip.
        pending = false;
        var screen = inventory.containerScreen();
        if (policy == null || screen == null) return;
        var hovered = MemberBindings.call(slot, screen);
        if (hovered == null) return;

        Object stack;
        if (slotValue != null) {
            // In widget mode args[1] must be the hovered widget's current tooltip; in plain mode
            // args[1] must be the screen and args[2] the hovered slot's stack.
            if (MemberBindings.call(tooltipValue, MemberBindings.call(tooltipHolder, hovered))
                    != args[1]) return;
            hovered = MemberBindings.call(slotValue, hovered);
            stack = MemberBindings.call(item, hovered);
        } else {
            if (args[1] != screen || MemberBindings.call(item, hovered) != args[2]) return;
            stack = args[2];
        }

        @SuppressWarnings("unchecked") var lines = (List<Object>) args[0];
        // An empty tooltip ends the hover, so the policy starts over on the next item.
        if (lines.isEmpty()) {
            clearHover();
            policy.reset();
            return;
        }

        var current = carriedItem();
        var currentCount = size(current);
        // A changed cursor stack or count resets the scroll before the new snapshot is stored.
        if (carriedStack != current || carriedCount != currentCount) policy.reset();
        carriedStack = current;
        carriedCount = currentCount;
        // Widget tooltips supply their content from Tooltip#messages rather than the line list.
        var content = messages == null ? lines
                : (List<?>) MemberBindings.call(messages, args[1]);
        int first = policy.prepare(screen, hovered, stack, (int) MemberBindings.call(count, stack),
                content, lines.size(), (int) MemberBindings.call(height,
                        MemberBindings.call(window, inventory.minecraft)));
        if (first > 0) args[0] = lines.subList(first, lines.size());
        pending = true;
    }

    void wheel(Object[] args) {
        // Zeroing the delta stops the game from also scrolling with it.
        if (consumeWheel((double) args[0], true)) args[0] = 0.0;
    }

    void loaderWheel(Object[] args) {
        // args[0] already true means another handler took the event; the tooltip counts as visible
        // only after placement and before the next text call.
        if (!(boolean) args[0] && consumeWheel((double) args[1], drawing && !pending)) {
            args[0] = true;
        }
    }

    /**
     * Leaving the hovered state resets the policy even when the event is not consumed.
     */
    private boolean consumeWheel(double delta, boolean visible) {
        if (policy == null) return false;
        if (hovered()) return visible && policy.wheel(delta);
        clearHover();
        policy.reset();
        return false;
    }

    void beginPlacement() {
        // Runs once per draw, turning the pending flag from text into drawing only if the hover
        // still holds.
        drawing = pending && hovered();
        pending = false;
    }

    boolean drawing() {
        return drawing;
    }

    /**
     * Assumes a policy is set.
     */
    float scale() {
        return policy.scale();
    }

    Object place(Object preferred, Object[] values) {
        // The policy adjusts the preferred x and y using values[0] and values[4], then values[1]
        // and values[5], and a new Vector2i is built from the result.
        return MemberBindings.call(vector, policy.x((int) values[0], (int) values[4],
                        (int) MemberBindings.call(x, preferred)),
                policy.y((int) values[1], (int) values[5], (int) MemberBindings.call(y, preferred)));
    }
}
