/*
 * Draws the debug screen's text rows in a chosen Style in place of the game's own drawing of them.
 * bind picks a layout for the release, builds the handles and registers one of three hooks: the
 * overlay line method, the compact group hook, or Forge's HUD text method on Forge-family 1.20.1.
 * The observer calls render or renderForge, which turn the native row lists into styled rows
 * through Style.rows and hand them to paintRows. In the compact layout DebugGroupRows draws
 * instead, calling back into width and paintRows. Outside that layout nothing is drawn until
 * setStyle has supplied a style.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.DebugRowsAccess;

/** Modern real-value renderer behind the renderer-neutral debug-rows port. */
public final class ModernDebugRows implements DebugRowsAccess {
    public static final String EVENT = "debug-rows";

    private static final String OVERLAY =
            "net/minecraft/client/gui/components/DebugScreenOverlay";
    private final MethodHandle font;
    private final MethodHandle guiWidth;
    private final MethodHandle width;
    private final MethodHandle fill;
    private final MethodHandle draw;
    private final MethodHandle options;
    private final MethodHandle renderDebug;
    private final Object forgeClient;
    private final DebugGroupRows groups;
    /**
     * Read once into a local on each call, so a setStyle from another thread cannot switch styles
     * halfway through a frame.
     */
    private volatile Style style;

    ModernDebugRows(MemberBindings bindings, ActionBarLayout layout)
            throws ReflectiveOperationException {
        this(bindings, layout, null);
    }

    /**
     * A non-null client selects the Forge path: the font then comes from the client, and options
     * and renderDebug are bound for the visibility check.
     */
    private ModernDebugRows(
            MemberBindings bindings, ActionBarLayout layout, Object client)
            throws ReflectiveOperationException {
        forgeClient = client;
        // In the compact layout the group renderer draws every row, so no
        // font is bound here.
        groups = layout == ActionBarLayout.COMPACT_HUD
                ? new DebugGroupRows(bindings) : null;
        String owner = client == null ? OVERLAY : "net/minecraft/client/Minecraft";
        font = groups != null ? null : bindings.bind(
                owner + "#font",
                MemberBindings.Kind.GET);
        options = client == null ? null : bindings.bind(
                "net/minecraft/client/Minecraft#options",
                MemberBindings.Kind.GET);
        renderDebug = client == null ? null : bindings.bind(
                "net/minecraft/client/Options#renderDebug",
                MemberBindings.Kind.GET);
        guiWidth = bindings.bind(layout.graphics() + "#guiWidth()I",
                MemberBindings.Kind.VIRTUAL);
        width = bindings.bind(
                "net/minecraft/client/gui/Font#width(Ljava/lang/String;)I",
                MemberBindings.Kind.VIRTUAL);
        fill = bindings.bind(layout.graphics() + "#fill(IIIII)V",
                MemberBindings.Kind.VIRTUAL);
        String drawName = layout.extractor() ? "#text(" : "#drawString(";
        // Drawing uses text on extractor layouts and drawString otherwise, with a void return when
        // the layout reports matrix and int otherwise.
        draw = bindings.bind(layout.graphics() + drawName
                        + "Lnet/minecraft/client/gui/Font;Ljava/lang/String;"
                        + "IIIZ)" + (layout.matrix() ? "V" : "I"),
                MemberBindings.Kind.VIRTUAL);
    }

    /**
     * Hooks the overlay's line drawer, or the group hook in the compact
     * layout. Release 26.3 passes an extra width argument.
     */
    static HookSpec hook(String release, HookSpec.Observer observer) {
        ActionBarLayout layout = ActionBarLayout.forRelease(release);
        if (layout == ActionBarLayout.COMPACT_HUD) {
            return DebugGroupRows.hook(observer);
        }
        // On 26.3 the index list has five entries, so render sees args.length 5 and takes the
        // screen width from args[4].
        boolean explicitWidth = "26.3".equals(release);
        String method = layout.extractor() ? "#extractLines"
                : "#renderLines";
        return new HookSpec(EVENT,
                OVERLAY + method + "(L"
                        + layout.graphics() + ";Ljava/util/List;"
                        + (explicitWidth ? "ZI)V" : "Z)V"),
                HookSpec.Site.DEBUG_ROWS, 1,
                explicitWidth ? List.of(-1, 0, 1, 2, 3)
                        : List.of(-1, 0, 1, 2),
                false, observer);
    }

    public static ModernDebugRows bind(
            Host host, MemberBindings bindings, List<HookSpec> hooks) {
        return bind(host, bindings, null, hooks);
    }

    /** Binds the overlay hook, or ForgeGui.renderHUDText on Forge-family 1.20.1. */
    public static ModernDebugRows bind(
            Host host, MemberBindings bindings, Object client,
            List<HookSpec> hooks) {
        ActionBarLayout layout = ActionBarLayout.forRelease(
                host.releaseId());
        // Releases with no layout are rejected without logging.
        if (layout == null) return null;
        boolean forge = "1.20.1".equals(host.releaseId())
                && ("forge".equals(host.loader())
                || "neoforge".equals(host.loader()));
        // Forge-family 1.20.1 needs both the client object and the srg namespace. With loader
        // neoforge but another namespace, bind returns null.
        if (forge && (client == null
                || !"srg".equals(host.namespace()))) {
            return null;
        }
        // Construction runs before hooks.add, so a missing member, a reflective failure or a
        // linkage error leaves no hook registered.
        try {
            ModernDebugRows renderer = new ModernDebugRows(
                    bindings, layout, forge ? client : null);
            hooks.add(forge
                    ? forgeHook((events, args) -> renderer.renderForge(args))
                    : hook(host.releaseId(),
                    (events, args) -> renderer.render(args)));
            return renderer;
        } catch (UnresolvedSymbolException | ReflectiveOperationException
                 | LinkageError unavailable) {
            host.log("F3 Display unavailable", unavailable);
            return null;
        }
    }

    /** Hook on Forge's HUD text drawer. */
    static HookSpec forgeHook(HookSpec.Observer observer) {
        // The index list is empty; renderForge still reads args[0] through args[3] as graphics,
        // screen width, left rows and right rows.
        return new HookSpec(EVENT,
                "net/minecraftforge/client/gui/overlay/ForgeGui"
                        + "#renderHUDText(IILnet/minecraft/client/gui/GuiGraphics;)V",
                HookSpec.Site.FORGE_DEBUG_ROWS, 1, List.of(), false,
                observer);
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    void render(Object[] args) {
        Style current = style;
        // The group renderer receives this instance for measuring and painting, and gets the style
        // even when it is null.
        if (groups != null) {
            groups.draw(this, current, args);
            return;
        }
        if (current == null) return;
        // args[3] false means right-aligned rows. The width is needed only for those: it comes
        // from args[4] on 26.3, from guiWidth otherwise, and stays 0 for left rows.
        boolean right = !(Boolean) args[3];
        Object graphics = args[1];
        Object face = MemberBindings.call(font, args[0]);
        int screenWidth = args.length == 5 ? (Integer) args[4]
                : right ? (Integer) MemberBindings.call(guiWidth, graphics) : 0;
        drawRows(current, (List<String>) args[2], right, graphics,
                face, screenWidth);
        // With the receiver cleared the hooked method returns at once, so the game does not draw
        // the rows again.
        args[0] = null;
    }

    /** Draws Forge's left and right debug rows while the debug screen is shown. */
    void renderForge(Object[] args) {
        Style current = style;
        // Rows are drawn only while the client's options have renderDebug set. The font handle
        // here targets the client, not the overlay.
        if (current == null || !(Boolean) MemberBindings.call(renderDebug,
                MemberBindings.call(options, forgeClient))) return;
        Object graphics = args[0];
        Object face = MemberBindings.call(font, forgeClient);
        int screenWidth = (Integer) args[1];
        // Both sides start at the same y of 2 and share one screen width.
        drawRows(current, (List<String>) args[2], false, graphics,
                face, screenWidth);
        drawRows(current, (List<String>) args[3], true, graphics,
                face, screenWidth);
        // Both row lists are replaced with an empty one after drawing.
        args[2] = args[3] = new ArrayList<>(0);
    }

    private void drawRows(Style current, List<String> nativeRows,
            boolean right, Object graphics, Object face,
            int screenWidth) {
        // Style.rows turns the native strings into the rows to paint, which begin at y 2.
        paintRows(current, current.rows(nativeRows, right), right,
                graphics, face, screenWidth, 2);
    }

    /**
     * Lets the group renderer measure text with the same font handle.
     */
    int width(Object face, String text) {
        return (Integer) MemberBindings.call(width, face, text);
    }

    /** @return the y below the last row. */
    int paintRows(Style current, List<String> rows, boolean right,
            Object graphics, Object face, int screenWidth, int y) {
        int background = current.background();
        int label = current.labelColor();
        int value = current.valueColor();
        boolean shadow = current.shadow();
        for (String line : rows) {
            // Null or empty rows leave a gap of 9 without drawing. Every row advances y by 9, so
            // three rows starting at 2 return 29.
            if (line == null || line.isEmpty()) { y += 9; continue; }
            int length = (Integer) MemberBindings.call(width, face, line);
            // Right rows end 2 units from the edge: width 320 and length 50 give x 268. Left rows
            // start at 2.
            int x = right ? screenWidth - 2 - length : 2;
            // The box is filled only when the top byte of background is nonzero. It reaches one
            // unit beyond the text, so x 2, y 2 and length 50 fill from (1, 1) to (53, 10).
            if ((background >>> 24) != 0) {
                MemberBindings.call(fill, graphics, x - 1, y - 1,
                        x + length + 1, y + 8, background);
            }
            int separator = line.indexOf(": ");
            // A row is split only when the colors differ, ": " follows at least one character and
            // has text after it, and the row holds no character 167. "XYZ: 12" draws "XYZ: " in
            // the label color and "12" in the value color at x plus the prefix width.
            if (label == value || separator <= 0
                    || separator + 2 >= line.length()
                    || line.indexOf(167) >= 0) {
                MemberBindings.call(draw, graphics, face, line, x, y,
                        label, shadow);
            } else {
                String prefix = line.substring(0, separator + 2);
                MemberBindings.call(draw, graphics, face, prefix,
                        x, y, label, shadow);
                MemberBindings.call(draw, graphics, face,
                        line.substring(separator + 2),
                        x + (Integer) MemberBindings.call(width, face,
                                prefix), y, value, shadow);
            }
            y += 9;
        }
        return y;
    }
}
