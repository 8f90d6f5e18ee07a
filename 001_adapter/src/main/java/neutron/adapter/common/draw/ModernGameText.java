/*
 * The game's own font, for canvas text in the "minecraft" family. bind resolves the client's Font,
 * its string width and line height, Component.literal and the release's text call on the GUI
 * graphics: drawString on GuiGraphics up to 1.21.11 (returning the end x up to 1.21.4), text on
 * GuiGraphicsExtractor from 26.1 on. draw paints a string with its top-left at (x, y) in font
 * units of the graphics' current pose, without the game's shadow, so the canvas can give the
 * shadow its own colour. The Font is read from the client on every call, since a resource reload
 * may replace it.
 */
package neutron.adapter.common.draw;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

/** Text measured and drawn with the game's font. */
public final class ModernGameText {
    private static final String FONT = "net/minecraft/client/gui/Font";
    private static final String TEXT = "Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)";

    private final Object minecraft;
    private final MethodHandle font, width, lineHeight, literal, draw;

    private ModernGameText(MemberBindings members, Object minecraft, String release) {
        this.minecraft = minecraft;
        font = members.bind("net/minecraft/client/Minecraft#font", MemberBindings.Kind.GET);
        width = members.bind(FONT + "#width(Ljava/lang/String;)I", MemberBindings.Kind.VIRTUAL);
        lineHeight = members.bind(FONT + "#lineHeight", MemberBindings.Kind.GET);
        literal = members.bind("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)"
                + "Lnet/minecraft/network/chat/MutableComponent;", MemberBindings.Kind.STATIC);
        boolean returnsEnd = release.equals("1.20.1") || release.equals("1.21.4");
        draw = members.bind(release.startsWith("26.")
                ? "net/minecraft/client/gui/GuiGraphicsExtractor#text(" + TEXT + "V"
                : "net/minecraft/client/gui/GuiGraphics#drawString(" + TEXT + (returnsEnd ? "I" : "V"),
                MemberBindings.Kind.VIRTUAL);
    }

    /** Binds the font members of the release; an unresolved one throws UnresolvedSymbolException. */
    public static ModernGameText bind(MemberBindings members, Object minecraft, String release) {
        return new ModernGameText(members, minecraft, release);
    }

    private Object font() {
        return MemberBindings.call(font, minecraft);
    }

    /** Width of text in font units; formatting codes take no width. */
    public int width(String text) {
        return (int) MemberBindings.call(width, font(), text);
    }

    /** Line height in font units (9 for the default font). */
    public int lineHeight() {
        return (int) MemberBindings.call(lineHeight, font());
    }

    /** Draws text in the ARGB colour with its top-left at (x, y), without the game's shadow. */
    public void draw(Object graphics, String text, int x, int y, int argb) {
        MemberBindings.call(draw, graphics, font(), MemberBindings.call(literal, text), x, y, argb, false);
    }
}
