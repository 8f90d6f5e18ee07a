/*
 * The two chat sites that sit on the chat component's draw calls. Background: each fill of a chat
 * line's box, recognised by its ARGB argument being built by a shift of the alpha into the top
 * byte or by ARGB.color, gets the ChatOperand callback before it, so the observer replaces the
 * colour. Shadow: each drawString of a chat line through the overload that always draws a shadow
 * is switched to the overload with a shadow flag, and the flag is pushed as 1 and handed to the
 * observer, which stores 1 or 0; restoreShadow takes the flag code out and switches the call
 * back.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.spi.NameResolver;

final class ChatDrawPatch {
    private static final String GUI = "net/minecraft/client/gui/";
    private static final String TEXT = "(L" + GUI + "Font;Lnet/minecraft/util/FormattedCharSequence;III";

    private final boolean shadow;
    /** Background: the fill calls (one per graphics type the game has). Shadow: the plain draw. */
    private final List<ModernZoomPatch.Call> draws = new ArrayList<>();
    /** Background: ARGB.color, when the game has it. Shadow: the draw with the shadow flag. */
    private final ModernZoomPatch.Call other;

    private ChatDrawPatch(boolean shadow, NameResolver names) {
        this.shadow = shadow;
        for (var graphics : List.of("GuiGraphics", "GuiGraphicsExtractor")) {
            var symbol = GUI + graphics + (shadow ? "#drawString" + TEXT + ")I" : "#fill(IIIII)V");
            if (names.has(symbol)) draws.add(new ModernZoomPatch.Call(names, symbol));
        }
        var color = "net/minecraft/util/ARGB#color(II)I";
        other = shadow ? new ModernZoomPatch.Call(names, GUI + "GuiGraphics#drawString" + TEXT + "Z)I")
                : names.has(color) ? new ModernZoomPatch.Call(names, color) : null;
    }

    /** A patch for the background and shadow sites, null for any other site. */
    static ChatDrawPatch resolve(HookSpec spec, NameResolver names) {
        return switch (spec.site()) {
            case CHAT_BACKGROUND -> new ChatDrawPatch(false, names);
            case CHAT_SHADOW -> new ChatDrawPatch(true, names);
            default -> null;
        };
    }

    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (draws.stream().noneMatch(call -> call.matches(insn))) continue;
            if (shadow) {
                sites.add(insn);
                continue;
            }
            // A box colour ends in "alpha << 24" or in ARGB.color(alpha, rgb); the scrollbar's
            // "rgb + (alpha << 24)" ends in an add and is left alone.
            var color = HookPatch.precedingInstruction(insn);
            if (color.getOpcode() == Opcodes.ISHL || other != null && other.matches(color)) sites.add(insn);
        }
        return sites;
    }

    void apply(MethodNode method, AbstractInsnNode site, String session, String id) {
        if (!shadow) {
            method.instructions.insertBefore(site, ChatOperand.callback(session, id, HookSpec.Site.CHAT_BACKGROUND));
            return;
        }
        var code = PatchCode.begin(session, id);
        code.add(new InsnNode(Opcodes.ICONST_1));
        code.add(ChatOperand.callback(session, id, HookSpec.Site.CHAT_SHADOW));
        method.instructions.insertBefore(site, PatchCode.end(code, session, id));
        var call = (MethodInsnNode) site;
        call.owner = other.owner();
        call.name = other.name();
        call.desc = other.desc();
    }

    /** Removes the flag code of this session and id and puts the plain draw call back. */
    void restoreShadow(MethodNode method, String session, String id) {
        var calls = new ArrayList<MethodInsnNode>();
        for (var insn : method.instructions) {
            if (insn instanceof LdcInsnNode end && (session + "/" + id + "/end").equals(end.cst)
                    && HookPatch.nextInstruction(HookPatch.nextInstruction(insn)) instanceof MethodInsnNode call
                    && other.matches(call)) {
                calls.add(call);
            }
        }
        ReticlePatch.remove(method, session, id);
        for (var call : calls) {
            var plain = draws.stream().filter(draw -> draw.owner().equals(call.owner)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("missing plain chat draw"));
            call.name = plain.name();
            call.desc = plain.desc();
        }
    }
}
