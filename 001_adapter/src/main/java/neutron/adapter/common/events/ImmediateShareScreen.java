/*
 * Builds the share-screen hook on entry to Screen#renderWithTooltip. When it fires, the observer
 * hands the session a capture callback that re-runs the same render call with the captured
 * receiver and arguments, then flushes the graphics so the drawing is complete.
 */
package neutron.adapter.common.events;

import static neutron.adapter.common.binding.MemberBindings.Kind.VIRTUAL;

import java.lang.invoke.MethodHandle;
import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.SessionEvents;

/** Captures a screen by rendering it with tooltips and flushing the graphics. */
public final class ImmediateShareScreen {
    private static final String SCREEN =
        "net/minecraft/client/gui/screens/Screen"
            + "#renderWithTooltip(Lnet/minecraft/client/gui/GuiGraphics;IIF)V";

    public static HookSpec hook(MemberBindings bindings) {
        MethodHandle screen = bindings.bind(SCREEN, VIRTUAL);
        MethodHandle flush = bindings.bind(
            "net/minecraft/client/gui/GuiGraphics#flush()V",
            VIRTUAL
        );
        return new HookSpec(
            "share-screen",
            SCREEN,
            HookSpec.Site.ENTRY,
            1,
            List.of(-1, 0, 1, 2, 3),
            false,
            (SessionEvents events, Object[] a) -> events.captureScreen(() -> {
                // a holds the receiver followed by the four render arguments, matching the
                // handle's parameters, so a[1] is the graphics object flushed next.
                MemberBindings.call(screen, a);
                MemberBindings.call(flush, a[1]);
            })
        );
    }

    private ImmediateShareScreen() {}
}
