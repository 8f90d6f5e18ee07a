/*
 * Draws a computed result after the text of a vanilla edit box. bind builds the handles, and only
 * if every symbol resolves does it register a hook that runs draw at the last normal return of the
 * box's render method. draw reads the box state through the bound handles, asks MathPreview for
 * the result text and its start x, and paints it. setEnabled flips a volatile flag that is read on
 * each draw, so no call order is needed beyond bind.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.features.calculator.MathPreview;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.TextFieldCalculator;

/** Inline calculator projection for the exposed vanilla text field. */
public final class ModernCalculator implements TextFieldCalculator {
    public static final String ID = "text-field-calculator";
    private static final String GUI = "net/minecraft/client/gui/";
    private static final String BOX = GUI + "components/EditBox#";
    private static final String WIDGET = GUI + "components/AbstractWidget#";

    /**
     * Handles for members of the box, widget, font and graphics classes. y and height are bound
     * only on 1.20.1 and 1.21.4, and textX, textY and shadow only on other releases, so exactly
     * one of each pair is null and draw picks its path by that null.
     */
    private final MethodHandle visible;
    private final MethodHandle value;
    private final MethodHandle font;
    private final MethodHandle scroll;
    private final MethodHandle cursor;
    private final MethodHandle max;
    private final MethodHandle border;
    private final MethodHandle inner;
    private final MethodHandle focused;
    private final MethodHandle x;
    private final MethodHandle y;
    private final MethodHandle height;
    private final MethodHandle textX;
    private final MethodHandle textY;
    private final MethodHandle shadow;
    private final MethodHandle width;
    private final MethodHandle paint;
    private volatile boolean enabled;

    /**
     * Returns null after logging when any member is missing. The hook is added only after the
     * constructor succeeds, so a failed bind leaves specs untouched.
     */
    public static ModernCalculator bind(
            Host host, MemberBindings bindings, List<HookSpec> specs) {
        try {
            ModernCalculator calculator = new ModernCalculator(
                    host.releaseId(), bindings);
            specs.add(hook(host.releaseId(), (events, args) ->
                    calculator.draw(args[0], args[1])));
            return calculator;
        } catch (UnresolvedSymbolException absent) {
            host.log("Text Field Calculator unavailable", absent);
            return null;
        }
    }

    static HookSpec hook(String release, HookSpec.Observer observer) {
        // Releases starting with "26." use the extract method name, and 26.4 also drops the int,
        // int, float parameters from the descriptor. The index list (-1, 0) gives the observer two
        // arguments, which bind's lambda passes to draw as the box and the graphics object.
        String method = release.startsWith("26.") ? "extractWidgetRenderState"
                : "renderWidget";
        return new HookSpec(ID,
                BOX + method + "(L" + graphics(release)
                        + (release.equals("26.4") ? ";)V" : ";IIF)V"),
                HookSpec.Site.LAST_NORMAL_RETURN, 1,
                List.of(-1, 0), false, observer);
    }

    private static String graphics(String release) {
        return GUI + (release.startsWith("26.") ? "GuiGraphicsExtractor"
                : "GuiGraphics");
    }

    ModernCalculator(String release, MemberBindings bindings) {
        boolean early = release.equals("1.20.1")
                || release.equals("1.21.4");
        visible = bindings.bind((release.equals("26.4") ? WIDGET : BOX)
                + "isVisible()Z", MemberBindings.Kind.VIRTUAL);
        value = bindings.bind(BOX + "getValue()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
        font = bindings.bind(BOX + "font", MemberBindings.Kind.GET);
        scroll = bindings.bind(BOX + "displayPos", MemberBindings.Kind.GET);
        cursor = bindings.bind(BOX + "cursorPos", MemberBindings.Kind.GET);
        max = bindings.bind(BOX + "maxLength", MemberBindings.Kind.GET);
        border = bindings.bind(BOX + "bordered", MemberBindings.Kind.GET);
        inner = bindings.bind(BOX + "getInnerWidth()I",
                MemberBindings.Kind.VIRTUAL);
        focused = bindings.bind(WIDGET + "isFocused()Z",
                MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(WIDGET + "getX()I", MemberBindings.Kind.VIRTUAL);
        y = early ? bindings.bind(WIDGET + "getY()I",
                MemberBindings.Kind.VIRTUAL) : null;
        height = early ? bindings.bind(WIDGET + "getHeight()I",
                MemberBindings.Kind.VIRTUAL) : null;
        textX = early ? null : bindings.bind(BOX + "textX",
                MemberBindings.Kind.GET);
        textY = early ? null : bindings.bind(BOX + "textY",
                MemberBindings.Kind.GET);
        shadow = early ? null : bindings.bind(BOX + "textShadow",
                MemberBindings.Kind.GET);
        width = bindings.bind(GUI + "Font#width(Ljava/lang/String;)I",
                MemberBindings.Kind.VIRTUAL);
        // The method is text on "26." releases and drawString otherwise, returning int on the
        // early releases and void on the rest.
        paint = bindings.bind(graphics(release)
                        + (release.startsWith("26.") ? "#text"
                        : "#drawString")
                        + "(Lnet/minecraft/client/gui/Font;Ljava/lang/String;"
                        + "IIIZ)" + (early ? "I" : "V"),
                MemberBindings.Kind.VIRTUAL);
    }

    @Override public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void draw(Object box, Object graphics) {
        // Nothing is drawn while disabled, while the box is hidden, or when MathPreview returns
        // null for the text.
        if (!enabled || !(Boolean) MemberBindings.call(visible, box)) return;
        String text = (String) MemberBindings.call(value, box);
        String ghost = MathPreview.result(text);
        if (ghost == null) return;
        Object renderer = MemberBindings.call(font, box);
        boolean bordered = (Boolean) MemberBindings.call(border, box);
        // A bordered box indents by 4, so x 10 gives left 14. Where a textX field exists it
        // becomes the origin instead, while left plus the inner width still forms the right limit
        // passed to position.
        int left = (Integer) MemberBindings.call(x, box)
                + (bordered ? 4 : 0);
        int origin = textX == null ? left
                : (Integer) MemberBindings.call(textX, box);
        // append holds only when the box is focused, the cursor sits after the last character and
        // the text is shorter than maxLength. For text "2+2" with cursor 3 and maxLength 32 it is
        // true.
        boolean append = (Boolean) MemberBindings.call(focused, box)
                && (Integer) MemberBindings.call(cursor, box) == text.length()
                && text.length() < (Integer) MemberBindings.call(max, box);
        int start = MathPreview.position(text,
                (Integer) MemberBindings.call(scroll, box), ghost,
                visible -> (Integer) MemberBindings.call(width, renderer,
                        visible), origin,
                left + (Integer) MemberBindings.call(inner, box), append);
        // A negative start from position means no x was found, so nothing is painted.
        if (start < 0) return;
        // On early releases a bordered box is offset by half of height minus 8: y 40 and height 20
        // give top 40 + 6 = 46, and an unbordered box uses y as is. Other releases read textY
        // directly.
        int top = textY == null ? (Integer) MemberBindings.call(y, box)
                + (bordered
                ? ((Integer) MemberBindings.call(height, box) - 8) / 2
                : 0) : (Integer) MemberBindings.call(textY, box);
        // Shadow is always on for early releases, where no textShadow handle exists; otherwise it
        // follows the box's field.
        MemberBindings.call(paint, graphics, renderer, ghost, start, top,
                0xFFFFAA00, shadow == null
                        || (Boolean) MemberBindings.call(shadow, box));
    }
}
