/*
 * The render types the block selection outline is drawn with on the buffered releases (1.20.1 and
 * 1.21.4), where RenderType itself offers the factories: lines for the outline's edges and
 * debugQuads for filled faces. Later releases take them from RenderTypes in SelectionBindings.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

final class BufferedSelectionTypes {
    private static final String TYPE = "net/minecraft/client/renderer/RenderType";

    final MethodHandle lines;
    final MethodHandle quads;

    BufferedSelectionTypes(MemberBindings b) {
        lines = b.bind(TYPE + "#lines()L" + TYPE + ";", MemberBindings.Kind.STATIC);
        quads = b.bind(TYPE + "#debugQuads()L" + TYPE + ";", MemberBindings.Kind.STATIC);
    }
}
