/*
 * The zoom sites of releases before 26.x (the 26.x ones are ZoomPatch26) and the resolved method
 * call matcher the other patches share. resolve gives a patch only for the four zoom sites: the
 * world field of view right after GameRenderer.getFov(camera, partial, true) returns it, the mouse
 * sensitivity right after Options.sensitivity().get(), and the vertical wheel amount (local 5 of
 * MouseHandler.onScroll) at the discreteMouseScroll() read. callback hands the value to
 * ModernEventBridgeV1.observe as element 0 and puts element 0 back in its place; the world site
 * adds the renderer as element 1 and hands a float field of view over as a Double.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class ModernZoomPatch {
    private static final String CLIENT = "net/minecraft/client/";
    private static final String OPTION = "Lnet/minecraft/client/OptionInstance;";

    /** A method call resolved once, compared by owner, name and descriptor. */
    record Call(String owner, String name, String desc) {
        Call(NameResolver names, String symbol) {
            this(names.owner(symbol), names.memberName(symbol), names.descriptor(symbol));
        }

        boolean matches(AbstractInsnNode node) {
            return node instanceof MethodInsnNode call && owner.equals(call.owner)
                    && name.equals(call.name) && desc.equals(call.desc);
        }
    }

    private final HookSpec.Site site;
    /** The call the site is keyed on; for the turn site, sensitivity() before the get() call. */
    private final Call key;
    private final Call get;

    private ModernZoomPatch(HookSpec.Site site, Call key, Call get) {
        this.site = site;
        this.key = key;
        this.get = get;
    }

    /** A patch for the four zoom sites, null for any other site. */
    static ModernZoomPatch resolve(HookSpec.Site site, NameResolver names) {
        return switch (site) {
            case ZOOM_WORLD_DOUBLE, ZOOM_WORLD_FLOAT -> new ModernZoomPatch(site, new Call(names,
                    CLIENT + "renderer/GameRenderer#getFov(Lnet/minecraft/client/Camera;FZ)"
                            + (site == HookSpec.Site.ZOOM_WORLD_DOUBLE ? "D" : "F")), null);
            case ZOOM_TURN -> new ModernZoomPatch(site,
                    new Call(names, CLIENT + "Options#sensitivity()" + OPTION),
                    new Call(names, CLIENT + "OptionInstance#get()Ljava/lang/Object;"));
            case ZOOM_SCROLL -> new ModernZoomPatch(site,
                    new Call(names, CLIENT + "Options#discreteMouseScroll()" + OPTION), null);
            default -> null;
        };
    }

    /**
     * World: the instruction after each getFov call whose last argument is the constant true.
     * Turn: the instruction after each get() that directly follows sensitivity(). Scroll: each
     * discreteMouseScroll() call itself.
     */
    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (!key.matches(insn)) continue;
            switch (site) {
                case ZOOM_WORLD_DOUBLE, ZOOM_WORLD_FLOAT -> {
                    if (HookPatch.precedingInstruction(insn).getOpcode() == Opcodes.ICONST_1) {
                        sites.add(insn.getNext());
                    }
                }
                case ZOOM_TURN -> {
                    var next = HookPatch.nextInstruction(insn);
                    if (get.matches(next)) sites.add(next.getNext());
                }
                default -> sites.add(insn);
            }
        }
        return sites;
    }

    /**
     * World: [value] -> Double element 0 and the receiver as element 1 -> value. Turn: the Object
     * from get() passes through unchanged in type. Scroll: local 5 (the vertical amount) is
     * boxed, observed and stored back, leaving the stack as it was.
     */
    InsnList callback(String session, String id) {
        var receiver = PatchCode.load(0, Type.getType(Object.class));
        return switch (site) {
            case ZOOM_WORLD_DOUBLE -> PatchCode.operand(session, id, Type.DOUBLE_TYPE, receiver);
            case ZOOM_WORLD_FLOAT -> PatchCode.operand(session, id, Type.FLOAT_TYPE,
                    Type.DOUBLE_TYPE, null, receiver);
            case ZOOM_TURN -> PatchCode.operand(session, id, Type.getType(Object.class));
            default -> {
                var amount = new InsnList();
                amount.add(new VarInsnNode(Opcodes.DLOAD, 5));
                var out = PatchCode.operand(session, id, Type.DOUBLE_TYPE, Type.DOUBLE_TYPE, amount);
                out.add(new VarInsnNode(Opcodes.DSTORE, 5));
                yield out;
            }
        };
    }
}
