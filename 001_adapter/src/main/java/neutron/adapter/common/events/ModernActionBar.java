/*
 * Draws the action bar message in a style instead of the game. The hook (see ActionBarPatch)
 * offers the game's draw of the message with its graphics, font, text, position and colour; when a
 * style is set and the text is the HUD's current overlay message, this draws it itself, scaled
 * about the action bar's anchor (the pose the game already moved there) by the style's scale, in
 * the style's colour and shadow, and the game's draw is skipped. ActionBarLayout supplies the
 * members per release.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.function.DoubleSupplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ActionBarAccess;

/** Action bar style over the HUD's overlay message draw. */
public final class ModernActionBar implements ActionBarAccess {
    public static final String EVENT = "action-bar";

    private final Object minecraft;
    private final DoubleSupplier guiScale;
    private final boolean matrix;
    private final MethodHandle gui, hud, message, pose, push, pop, scale, draw;
    private volatile Style style;

    private ModernActionBar(MemberBindings b, ActionBarLayout layout, Object minecraft, DoubleSupplier guiScale)
            throws ReflectiveOperationException {
        this.minecraft = minecraft;
        this.guiScale = guiScale;
        matrix = layout.matrix();
        gui = b.bind("net/minecraft/client/Minecraft#gui", MemberBindings.Kind.GET);
        hud = layout.hudOwner() ? b.bind("net/minecraft/client/gui/Gui#hud", MemberBindings.Kind.GET) : null;
        message = b.bind(layout.message(), MemberBindings.Kind.GET);
        pose = b.bind(layout.pose(), MemberBindings.Kind.VIRTUAL);
        draw = b.bind(layout.drawText(), MemberBindings.Kind.VIRTUAL);
        if (matrix) {
            // JOML's stack keeps its own names; push and pop return the stack itself, and scale,
            // inherited from Matrix3x2f, returns that.
            Class<?> stack = pose.type().returnType();
            var lookup = MethodHandles.publicLookup();
            push = lookup.findVirtual(stack, "pushMatrix", MethodType.methodType(stack));
            pop = lookup.findVirtual(stack, "popMatrix", MethodType.methodType(stack));
            scale = lookup.findVirtual(stack, "scale",
                    MethodType.methodType(stack.getSuperclass(), float.class, float.class));
        } else {
            var stack = "com/mojang/blaze3d/vertex/PoseStack#";
            push = b.bind(stack + "pushPose()V", MemberBindings.Kind.VIRTUAL);
            pop = b.bind(stack + "popPose()V", MemberBindings.Kind.VIRTUAL);
            scale = b.bind(stack + "scale(FFF)V", MemberBindings.Kind.VIRTUAL);
        }
    }

    /**
     * Adds the action bar hook; null, with nothing added, for an unknown release or members that
     * can't be resolved. On 1.20.1 the message is drawn in the whole HUD draw beside the title and
     * subtitle, so that hook has three sites and the observer keeps to the overlay message.
     */
    public static ModernActionBar bind(Host host, MemberBindings members, Object minecraft, DoubleSupplier guiScale,
            List<HookSpec> specs) {
        var layout = ActionBarLayout.forRelease(host.releaseId());
        if (layout == null) return null;
        try {
            var bar = new ModernActionBar(members, layout, minecraft, guiScale);
            specs.add(new HookSpec(EVENT, layout.method(), HookSpec.Site.ACTION_BAR,
                    layout == ActionBarLayout.LEGACY ? 3 : 1, List.of(), false, (events, args) -> bar.draw(args)));
            return bar;
        } catch (UnresolvedSymbolException | ReflectiveOperationException unavailable) {
            host.log("Action bar unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    /** {null, graphics, font, text, x, y, (width,) colour}. */
    private void draw(Object[] args) {
        var current = style;
        if (current == null || args[3] == null) return;
        var owner = MemberBindings.call(gui, minecraft);
        if (hud != null && owner != null) owner = MemberBindings.call(hud, owner);
        if (owner == null || MemberBindings.call(message, owner) != args[3]) return;
        int color = current.color((Integer) args[args.length - 1]);
        float factor = current.scale(guiScale.getAsDouble());
        var stack = MemberBindings.call(pose, args[1]);
        MemberBindings.call(push, stack);
        try {
            if (matrix) MemberBindings.call(scale, stack, factor, factor);
            else MemberBindings.call(scale, stack, factor, factor, 1f);
            MemberBindings.call(draw, args[1], args[2], args[3], args[4], args[5], color, current.shadow());
        } finally {
            MemberBindings.call(pop, stack);
        }
        args[0] = Boolean.TRUE;
    }
}
