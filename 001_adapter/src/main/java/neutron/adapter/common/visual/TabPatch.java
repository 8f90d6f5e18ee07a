/*
 * Rewrites the player tab overlay's bytecode so its rendering passes through static hooks on the
 * relay class. apply walks the overlay method once and adds relay calls at several points: two
 * Component null checks, every fill call, the width constant 13, and the boolean stored before the
 * head-layout branch. It also puts early-return guards at the start of the ping-drawing method and
 * of the overlay itself. Every relay call gets the long token as its last argument. graphics and
 * overlay build the keys that depend on the release string.
 */
package neutron.adapter.common.visual;

import static neutron.shaded.asm.Opcodes.*;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.IntInsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class TabPatch {

    static final String TAB = "net/minecraft/client/gui/components/PlayerTabOverlay";
    static final String GUI = "net/minecraft/client/gui/";
    static final String INFO = "net/minecraft/client/multiplayer/PlayerInfo";
    static final String RELAY = "neutron/bridge/TabRelay";
    private static final String OBJ = "Ljava/lang/Object;";

    /**
     * A release string starting with "26." selects GuiGraphicsExtractor; any other string, such as
     * "1.21.4", selects GuiGraphics.
     */
    static String graphics(String release) {
        return GUI + (release.startsWith("26.") ? "GuiGraphicsExtractor" : "GuiGraphics");
    }

    static String overlay(String release) {
        // "26.4" is tested before the broader "26." prefix, so "26.3" gives extractRenderState and
        // "26.4" gives extractContents.
        var method = release.equals("26.4") ? "#extractContents" : release.startsWith("26.") ? "#extractRenderState" : "#render";
        return TAB + method + "(L" + graphics(release)
            + ";ILnet/minecraft/world/scores/Scoreboard;Lnet/minecraft/world/scores/Objective;)V";
    }

    /**
     * The token is pushed last, so every relay descriptor ends in J and its other arguments must
     * already be on the operand stack.
     */
    private static InsnList call(long token, String name, String desc) {
        var code = new InsnList();
        code.add(new LdcInsnNode(token));
        code.add(new MethodInsnNode(INVOKESTATIC, RELAY, name, desc, false));
        return code;
    }

    /**
     * Loads locals from slot first onward, one slot per opcode, so no argument may be a long or
     * double. A nonzero result returns at once, which suits only void methods; zero jumps past the
     * RETURN into the original code.
     */
    private static void guard(MethodNode method, String name, String desc, long token, int first, int... loads) {
        var code = new InsnList();
        var slot = first;
        for (var load : loads) code.add(new VarInsnNode(load, slot++));
        code.add(call(token, name, desc));
        var vanilla = new LabelNode();
        code.add(new JumpInsnNode(IFEQ, vanilla));
        code.add(new InsnNode(RETURN));
        code.add(vanilla);
        // F_SAME holds at the jump target because the stack is empty there and no locals have
        // changed.
        code.add(new FrameNode(F_SAME, 0, null, 0, null));
        method.instructions.insert(code);
    }

    /**
     * Skips labels, line numbers and frames, whose opcode is negative, and returns null at the
     * start of the list.
     */
    private static AbstractInsnNode previous(AbstractInsnNode instruction) {
        do instruction = instruction.getPrevious();
        while (instruction != null && instruction.getOpcode() < 0);
        return instruction;
    }

    static void apply(ClassNode owner, MethodNode method, String release, NameResolver names, long token) {
        var graphics = graphics(release);
        var fill = graphics + "#fill(IIIII)V";
        var pingDesc = "(L" + names.className(graphics) + ";IIIL" + names.className(INFO) + ";)V";
        var component = "L" + names.className("net/minecraft/network/chat/Component") + ";";
        int sections = 0, fills = 0, widths = 0, pings = 0, list = -1;

        // The walk uses an array snapshot, so instructions inserted during the walk are never
        // visited.
        for (var instruction : method.instructions.toArray()) {
            // Keeps the first local that stores the List returned by a no-argument owner method;
            // it must come before the constant 13, or the width step throws.
            if (instruction instanceof VarInsnNode store && store.getOpcode() == ASTORE && list < 0
                && previous(store) instanceof MethodInsnNode getter
                && getter.owner.equals(owner.name) && getter.desc.equals("()Ljava/util/List;")) list = store.var;
            // The Component field value read just before IFNULL passes through section, which may
            // replace the value being tested. The first such check passes true and later ones pass
            // false.
            if (instruction.getOpcode() == IFNULL && previous(instruction) instanceof FieldInsnNode field
                && field.owner.equals(owner.name) && field.desc.equals(component)) {
                var section = new InsnList();
                section.add(new InsnNode(sections++ == 0 ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                section.add(call(token, "section", "(Ljava/lang/Object;ZJ)Ljava/lang/Object;"));
                method.instructions.insertBefore(instruction, section);
            }
            if (instruction instanceof MethodInsnNode fillCall && fillCall.owner.equals(names.owner(fill))
                && fillCall.name.equals(names.memberName(fill)) && fillCall.desc.equals("(IIIII)V")) {
                // The last int argument of fill is on top of the stack, so background receives it
                // and returns the value that fill then gets.
                method.instructions.insertBefore(fillCall, call(token, "background", "(IJ)I"));
                fills++;
            }
            if (instruction instanceof IntInsnNode width && width.getOpcode() == BIPUSH && width.operand == 13) {
                if (list < 0) throw new IllegalArgumentException("Missing visible player list");
                var wrapped = new InsnList();
                wrapped.add(new VarInsnNode(ALOAD, list));
                wrapped.add(call(token, "width", "(ILjava/util/List;J)I"));
                // The width hook receives 13 and the list, and its result replaces the constant.
                method.instructions.insert(width, wrapped);
                // Walk back at most 16 instructions to the branch that checks the head flag
                AbstractInsnNode headGate = width;
                for (var window = 0; window < 16 && headGate != null && headGate.getOpcode() != IFEQ; window++)
                    headGate = previous(headGate);
                // The branch found must test a value just loaded from a local; that local's slot
                // names the flag.
                if (headGate == null || headGate.getOpcode() != IFEQ
                    || !(previous(headGate) instanceof VarInsnNode headLoad))
                    throw new IllegalArgumentException("Missing head layout gate");
                var headFlag = previous(headLoad);
                while (headFlag != null && !(headFlag instanceof VarInsnNode store
                    && store.getOpcode() == ISTORE && store.var == headLoad.var)) headFlag = previous(headFlag);
                if (headFlag == null) throw new IllegalArgumentException("Missing head flag");
                // The ISTORE into that slot is searched for without limit, so heads filters the
                // boolean before it is stored and later tested.
                method.instructions.insertBefore(headFlag, call(token, "heads", "(ZJ)Z"));
                widths++;
            }
            if (instruction instanceof MethodInsnNode pingCall && pingCall.owner.equals(owner.name)
                && pingCall.desc.equals(pingDesc)) {
                // A call to an owner method with the ping descriptor marks that method for a
                // guard. The guard loads from slot 1, since slot 0 holds this. orElseThrow fails
                // if the owner declares no such method.
                var ping = owner.methods.stream().filter(candidate -> candidate.name.equals(pingCall.name)
                    && candidate.desc.equals(pingCall.desc)).findFirst().orElseThrow();
                guard(ping, "ping", "(Ljava/lang/Object;IIILjava/lang/Object;J)Z", token,
                    1, ALOAD, ILOAD, ILOAD, ILOAD, ALOAD);
                pings++;
            }
        }

        // Expects exactly 2 sections, 4 fills, 1 width and 1 ping; any other count fails with the
        // counts, for example "2/3/1/1".
        if (sections != 2 || fills != 4 || widths != 1 || pings != 1)
            throw new IllegalArgumentException("Unsupported Tab layout: " + sections + "/" + fills
                + "/" + widths + "/" + pings);
        // This guard is inserted last, so it runs before everything in the overlay. It passes
        // this, the graphics object, the int, the scoreboard and the objective, and a true result
        // skips the original body.
        guard(method, "scaled", "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;Ljava/lang/Object;J)Z",
            token, 0, ALOAD, ALOAD, ILOAD, ALOAD, ALOAD);
    }
}
