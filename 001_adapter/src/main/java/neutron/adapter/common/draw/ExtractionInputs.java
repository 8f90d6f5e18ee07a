/*
 * Reads mouse position and partial ticks from a graphics object through method handles that
 * MemberBindings binds once, as virtual calls, from the member keys below.
 */
package neutron.adapter.common.draw;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

public final class ExtractionInputs {
    /**
     * Keys are "owner#name" plus a JVM descriptor and are public so other binders can reuse them.
     */
    public static final String GRAPHICS = "net/minecraft/client/gui/GuiGraphicsExtractor#";
    public static final String X = GRAPHICS + "mouseX()I";
    public static final String Y = GRAPHICS + "mouseY()I";
    public static final String TICKS = GRAPHICS + "partialTicks()F";

    private final MethodHandle x, y, ticks;

    public ExtractionInputs(MemberBindings members) {
        x = members.bind(X, MemberBindings.Kind.VIRTUAL);
        y = members.bind(Y, MemberBindings.Kind.VIRTUAL);
        ticks = members.bind(TICKS, MemberBindings.Kind.VIRTUAL);
    }

    /**
     * The cast unboxes the handle's result; graphics must be an instance of the bound owner class.
     */
    public int x(Object graphics) {
        return (int) MemberBindings.call(x, graphics);
    }

    public int y(Object graphics) {
        return (int) MemberBindings.call(y, graphics);
    }

    public float ticks(Object graphics) {
        return (float) MemberBindings.call(ticks, graphics);
    }
}
