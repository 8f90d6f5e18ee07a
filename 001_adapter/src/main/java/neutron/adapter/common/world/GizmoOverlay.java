/*
 * The world overlay backend of the gizmo releases (1.21.11 and 26.x). ModernWorldOverlay hooks the
 * entry of LevelRenderer#finalizeGizmoCollection and, inside collect(levelRenderer), submits its
 * commands to this frame: collect opens the level renderer's per-frame gizmo collection on the
 * calling thread (the scope closes it again), so every gizmo added here is finalized with that
 * frame. Lines, stroked boxes, billboard text and filled quads (through QuadBindings) are Gizmos
 * factory calls in world coordinates. Text gizmo scale counts sixteenths of a font pixel's world
 * size (the default style's 0.32 is the 0.02 units a pixel of the buffered releases' floating
 * text), so text multiplies its unit by 16. The bound members are the same on every gizmo
 * release; a member that does not resolve fails the constructor with UnresolvedSymbolException.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

final class GizmoOverlay implements OverlayFrame {
    private static final String GIZMOS = "net/minecraft/gizmos/";
    private static final String VEC = "Lnet/minecraft/world/phys/Vec3;";
    private static final String PROPERTIES = ")L" + GIZMOS + "GizmoProperties;";
    private static final String STYLE = GIZMOS + "GizmoStyle";
    private static final String TEXT_STYLE = GIZMOS + "TextGizmo$Style";
    /** Text gizmo scale per world unit a font pixel spans. */
    private static final float TEXT_SCALE = 16F;

    private final MethodHandle collect, vector, box, line, stroke, cuboid, color, text;

    GizmoOverlay(MemberBindings bindings, String release) {
        collect = bindings.bind("net/minecraft/client/renderer/LevelRenderer#collectPerFrameGizmos()L"
                + GIZMOS + "Gizmos$TemporaryCollection;", MemberBindings.Kind.VIRTUAL);
        vector = bindings.bind("net/minecraft/world/phys/Vec3#<init>(DDD)V",
                MemberBindings.Kind.CONSTRUCTOR);
        box = bindings.bind("net/minecraft/world/phys/AABB#<init>(DDDDDD)V",
                MemberBindings.Kind.CONSTRUCTOR);
        line = bindings.bind(GIZMOS + "Gizmos#line(" + VEC + VEC + "IF" + PROPERTIES,
                MemberBindings.Kind.STATIC);
        stroke = bindings.bind(STYLE + "#stroke(IF)L" + STYLE + ";", MemberBindings.Kind.STATIC);
        cuboid = bindings.bind(GIZMOS + "Gizmos#cuboid(Lnet/minecraft/world/phys/AABB;L" + STYLE + ";"
                + PROPERTIES, MemberBindings.Kind.STATIC);
        color = bindings.bind(TEXT_STYLE + "#forColorAndCentered(I)L" + TEXT_STYLE + ";",
                MemberBindings.Kind.STATIC);
        text = bindings.bind(GIZMOS + "Gizmos#billboardText(Ljava/lang/String;" + VEC + "L"
                + TEXT_STYLE + ";" + PROPERTIES, MemberBindings.Kind.STATIC);
    }

    /**
     * Opens levelRenderer's per-frame gizmo collection on this thread until the returned scope
     * is closed.
     */
    AutoCloseable collect(Object levelRenderer) {
        return (AutoCloseable) MemberBindings.call(collect, levelRenderer);
    }

    @Override
    public void line(double x, double y, double z, double ex, double ey, double ez, int c, float w)
            throws Throwable {
        line.invoke(vector.invoke(x, y, z), vector.invoke(ex, ey, ez), c, w);
    }

    @Override
    public void box(double x, double y, double z, double ex, double ey, double ez, int c, float w)
            throws Throwable {
        cuboid.invoke(box.invoke(x, y, z, ex, ey, ez), stroke.invoke(c, w));
    }

    @Override
    public void billboard(String label, double x, double y, double z, int c) throws Throwable {
        text.invoke(label, vector.invoke(x, y, z), color.invoke(c));
    }

    @Override
    public void quad(QuadBindings quads, double[][] corners, int c) throws Throwable {
        quads.gizmo(corners, c);
    }

    @Override
    public void text(MarkerLabel label, String words, double[] at, int c, float unit)
            throws Throwable {
        text.invoke(words, vector.invoke(at[0], at[1], at[2]),
                label.scale.invoke(color.invoke(c), unit * TEXT_SCALE));
    }
}
