/*
 * The boss bar sites of Forge and NeoForge, whose overlay draws each bar in its own block guarded
 * by the loader's row event. Cancel-guarded rows get a gate at the start of the block: the
 * "bossbar" observer sees {null, boss event, graphics, x, y}, read from the locals the bar draw
 * takes, and when it leaves Boolean.TRUE the block is skipped by jumping to where the guard jumps,
 * so the game still advances to the next row. On Forge releases whose event factory answers null
 * for a row it does not post, ForgeBossDispatch draws the row inside the factory; the
 * null-guarded row then needs no code, and its site only checks that the overlay has that null
 * guard, leaving a marker pair. The code is bracketed by "bossbar" markers.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class ForgeBossRowPatch extends BossRowsPatch {
    private final boolean nullable;
    private final ModernZoomPatch.Call bar;

    ForgeBossRowPatch(String methodSymbol, NameResolver names, boolean nullable) {
        super(methodSymbol, names);
        this.nullable = nullable;
        var graphics = methodSymbol.substring(methodSymbol.indexOf("(L") + 2, methodSymbol.indexOf(';'));
        bar = new ModernZoomPatch.Call(names, methodSymbol.substring(0, methodSymbol.indexOf('#'))
                + "#drawBar(L" + graphics + ";IILnet/minecraft/world/BossEvent;)V");
    }

    /**
     * For each bar draw whose arguments are plain loads (this, graphics, x, y, event), the first
     * of those loads, which must directly follow the row guard: a cancel test, or a null test in
     * the nullable layout.
     */
    @Override
    List<AbstractInsnNode> sites(MethodNode method) {
        var sites = new ArrayList<AbstractInsnNode>();
        for (var insn : method.instructions) {
            if (!bar.matches(insn)) continue;
            var start = arguments(insn)[0];
            var guard = HookPatch.precedingInstruction(start);
            int opcode = guard == null ? -1 : guard.getOpcode();
            boolean expected = nullable ? opcode == Opcodes.IFNULL || opcode == Opcodes.IFNONNULL
                    : opcode == Opcodes.IFNE || opcode == Opcodes.IFEQ;
            if (!expected) throw new IllegalArgumentException("unrecognized boss row guard");
            sites.add(start);
        }
        return sites;
    }

    @Override
    void apply(MethodNode method, AbstractInsnNode site, String session) {
        var code = PatchCode.begin(session, TAG);
        if (!nullable) {
            var guard = (JumpInsnNode) HookPatch.precedingInstruction(site);
            var draw = HookPatch.nextInstruction(HookPatch.nextInstruction(HookPatch.nextInstruction(
                    HookPatch.nextInstruction(HookPatch.nextInstruction(site)))));
            var args = arguments(draw);
            observe(code, session, copy(args[4], OBJECT), copy(args[1], OBJECT),
                    copy(args[2], Type.INT_TYPE), copy(args[3], Type.INT_TYPE));
            PatchCode.answeredTrue(code, Opcodes.IFNE, guard.label);
        }
        method.instructions.insertBefore(site, PatchCode.end(code, session, TAG));
    }

    /** The five loads before a bar draw, first to last; anything else is rejected. */
    private static AbstractInsnNode[] arguments(AbstractInsnNode call) {
        var loads = new AbstractInsnNode[5];
        int[] opcodes = {Opcodes.ALOAD, Opcodes.ALOAD, Opcodes.ILOAD, Opcodes.ILOAD, Opcodes.ALOAD};
        var insn = call;
        for (int i = 4; i >= 0; i--) {
            insn = HookPatch.precedingInstruction(insn);
            if (insn == null || insn.getOpcode() != opcodes[i]) {
                throw new IllegalArgumentException("unrecognized boss row draw");
            }
            loads[i] = insn;
        }
        if (((VarInsnNode) loads[0]).var != 0) throw new IllegalArgumentException("unrecognized boss row draw");
        return loads;
    }

    /** The load again, boxed. */
    private static InsnList copy(AbstractInsnNode load, Type type) {
        return PatchCode.load(((VarInsnNode) load).var, type);
    }
}
