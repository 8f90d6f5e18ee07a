/*
 * The callback of the chat value sites: the value on top of the stack goes to
 * ModernEventBridgeV1.observe as element 0 and element 0 comes back in its place. The chat scale is
 * the double getScale returns, the line and history limit the int pushed before the size check,
 * the slide offset the float the line position is converted to, and the background the ARGB int
 * a chat line's box is filled with.
 */
package neutron.adapter.common.events;

import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.InsnList;

final class ChatOperand {
    private ChatOperand() {
    }

    static InsnList callback(String session, String id, HookSpec.Site site) {
        return PatchCode.operand(session, id, switch (site) {
            case CHAT_SCALE -> Type.DOUBLE_TYPE;
            case CHAT_SLIDE -> Type.FLOAT_TYPE;
            default -> Type.INT_TYPE;
        });
    }
}
