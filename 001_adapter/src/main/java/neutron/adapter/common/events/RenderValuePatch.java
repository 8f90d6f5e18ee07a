/*
 * The callback of the render value sites (the camera eye height, the fire overlay height, alpha
 * and colour, and the armor colour): the int or float on top of the stack goes to
 * ModernEventBridgeV1.observe as element 0, followed by the references held in the given local
 * slots, and element 0 comes back in its place.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;

final class RenderValuePatch {
    private RenderValuePatch() {
    }

    static InsnList filter(String session, String id, boolean integer, int... slots) {
        var extras = new InsnList[slots.length];
        for (int i = 0; i < slots.length; i++) extras[i] = PatchCode.load(slots[i], Type.getType(Object.class));
        return PatchCode.operand(session, id, integer ? Type.INT_TYPE : Type.FLOAT_TYPE, extras);
    }
}
