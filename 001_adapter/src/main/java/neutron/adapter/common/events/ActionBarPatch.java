/*
 * The action bar sites: the game's own draw of the overlay message in the method that draws it
 * (ActionBarLayout gives both per release; ACTION_BAR_EXTRACTION is the same draw in the layouts
 * that extract the HUD). Each such draw becomes a CallGate under the "action-bar" observer, which
 * sees {null, graphics, font, message, x, y, then the draw's remaining int arguments} and leaves
 * Boolean.TRUE when it drew the message itself. The code is tagged "actionbar".
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class ActionBarPatch {
    static final String TAG = "actionbar";

    private final String id;
    private final String owner;
    private final ModernZoomPatch.Call draw;

    private ActionBarPatch(String id, String owner, ModernZoomPatch.Call draw) {
        this.id = id;
        this.owner = owner;
        this.draw = draw;
    }

    /** A patch for the two action bar sites, null for any other site. */
    static ActionBarPatch resolve(HookSpec spec, NameResolver names) {
        if (spec.site() != HookSpec.Site.ACTION_BAR && spec.site() != HookSpec.Site.ACTION_BAR_EXTRACTION) {
            return null;
        }
        for (var layout : ActionBarLayout.values()) {
            if (layout.method().equals(spec.methodSymbol())) {
                return new ActionBarPatch(spec.id(), names.owner(spec.methodSymbol()),
                        new ModernZoomPatch.Call(names, layout.vanillaDraw()));
            }
        }
        throw new IllegalArgumentException("no action bar layout draws in " + spec.methodSymbol());
    }

    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) if (draw.matches(insn)) sites.add(insn);
        return sites;
    }

    void apply(MethodNode method, AbstractInsnNode site, String session) {
        var call = (MethodInsnNode) site;
        var types = Type.getArgumentTypes(call.desc);
        CallGate.apply(owner, method, call, session, TAG, id, -1, slots -> {
            // Slot 0 holds the graphics receiver, then each draw argument in order.
            var values = new InsnList[slots.length];
            values[0] = PatchCode.load(slots[0], BossRowsPatch.OBJECT);
            for (int i = 0; i < types.length; i++) values[i + 1] = PatchCode.load(slots[i + 1], types[i]);
            return values;
        });
    }
}
