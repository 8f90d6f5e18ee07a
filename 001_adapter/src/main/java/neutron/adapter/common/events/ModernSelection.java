/*
 * Restyles the outline drawn around the block under the crosshair through a renderer that picks
 * its colour and line width. The hook (see SelectionPatch) offers the level renderer's outline draw
 * with all its arguments and reads them back, so the observer replaces the colour argument (an ARGB
 * int, or on 1.20.1 four floats) and, where the draw takes one, the width after it. A renderer
 * with a fill colour also has the block's faces filled (SelectionFill, over the members
 * SelectionBindings binds); where that draws the outline too, the game's draw is skipped. Without
 * a renderer the game's outline stays.
 */
package neutron.adapter.common.events;

import java.util.List;

import neutron.adapter.common.binding.MemberBindings;
import neutron.shaded.asm.Type;
import neutron.spi.Host;
import neutron.spi.port.BlockSelectionAccess;

/** Block selection outline style over the level renderer's outline draw. */
public final class ModernSelection implements BlockSelectionAccess {
    /** Element indexes of the colour (the red float on 1.20.1) and of the width, or -1. */
    private final int color, width;
    private final boolean floats;
    /** Null when the release's selection members don't resolve: the style then only recolours. */
    private final SelectionFill fill;
    private volatile Renderer renderer;

    private ModernSelection(int color, int width, boolean floats, SelectionFill fill) {
        this.color = color;
        this.width = width;
        this.floats = floats;
        this.fill = fill;
    }

    /** Adds the selection hook; the draw's argument layout comes from its descriptor. */
    public static ModernSelection bind(Host host, MemberBindings members, List<HookSpec> specs) {
        var method = SelectionBindings.method(host.releaseId());
        var draw = SelectionBindings.drawMethod(method);
        var args = Type.getArgumentTypes(draw.substring(draw.indexOf('(')));
        int color = -1;
        for (int i = 0; i < args.length; i++) if (args[i].equals(Type.INT_TYPE)) color = i;
        boolean floats = color < 0;
        // Without an int colour the draw ends in red, green, blue and alpha floats.
        if (floats) color = args.length - 4;
        int width = !floats && color + 1 < args.length && args[color + 1].equals(Type.FLOAT_TYPE) ? color + 1 : -1;
        SelectionFill fill = null;
        try {
            fill = new SelectionFill(members, host.releaseId(), args.length);
        } catch (RuntimeException | LinkageError unavailable) {
            host.log("Block selection fill unavailable", unavailable);
        }
        var selection = new ModernSelection(2 + color, width < 0 ? -1 : 2 + width, floats, fill);
        specs.add(new HookSpec(SelectionPatch.ID, method, HookSpec.Site.SELECTION, 1, List.of(), false,
                (events, values) -> selection.style(values)));
        return selection;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    private void style(Object[] values) {
        var current = renderer;
        if (current == null) return;
        if (floats) {
            int argb = channel(values[color + 3]) << 24 | channel(values[color]) << 16
                    | channel(values[color + 1]) << 8 | channel(values[color + 2]);
            int styled = current.color(argb);
            values[color] = (styled >> 16 & 0xFF) / 255f;
            values[color + 1] = (styled >> 8 & 0xFF) / 255f;
            values[color + 2] = (styled & 0xFF) / 255f;
            values[color + 3] = (styled >>> 24) / 255f;
        } else {
            values[color] = current.color((Integer) values[color]);
            if (width >= 0) values[width] = current.width((Float) values[width]);
        }
        int faces = current.fill();
        // With a colour of floats (1.20.1) the game draws the outline itself, so none is passed.
        if (fill != null && faces >>> 24 != 0 && fill.draw(values, faces, floats ? 0 : (Integer) values[color],
                width < 0 ? 1 : (Float) values[width])) {
            values[0] = Boolean.TRUE;
        }
    }

    private static int channel(Object value) {
        return Math.round(Math.max(0f, Math.min(1f, (Float) value)) * 255f);
    }
}
