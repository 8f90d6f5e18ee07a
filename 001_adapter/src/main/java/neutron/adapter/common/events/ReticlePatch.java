/*
 * Rewrites a HUD crosshair render method with the ASM tree API so that observers reached through
 * ModernEventBridgeV1.observe are called for the crosshair in third person and can take over the
 * crosshair blit. The constructor derives from the signature which camera call, sprite field and
 * blit overload to expect. sites pattern-matches the untouched method, either throwing
 * IllegalArgumentException or returning five anchor instructions, and apply must then receive that
 * list for the same method. apply inserts three blocks bracketed by marker strings: a third-person
 * path, a pre-blit callback and a join frame. remove can later strip them by those markers.
 */
package neutron.adapter.common.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.tree.AbstractInsnNode;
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

final class ReticlePatch {
    private static final String CLIENT = "net/minecraft/client/";

    /**
     * camera and blit match the isFirstPerson call and the crosshair draw call; atlas and
     * debugAxes choose which instruction shape sites accepts and how many guards it expects.
     */
    private final ModernZoomPatch.Call camera;
    private final ModernZoomPatch.Call blit;
    private final String spriteOwner, spriteName;
    private final boolean atlas, debugAxes;

    ReticlePatch(String sig, NameResolver r) {
        // atlas holds only when the signature names neither DeltaTracker nor GuiGraphicsExtractor;
        // it selects GUI_ICONS_LOCATION and the six-int blit.
        atlas = !sig.contains("DeltaTracker") && !sig.contains("GuiGraphicsExtractor");
        // Takes the internal name of the first object parameter, so "a/Hud#render(Lb/G;F)V" gives
        // "b/G"; a signature lacking "(L", a later ';' or a '#' makes substring throw.
        String graphics = sig.substring(sig.indexOf("(L") + 2, sig.indexOf(';'));
        String hud = sig.substring(0, sig.indexOf('#'));
        String spriteField = hud + (atlas ? "#GUI_ICONS_LOCATION" : "#CROSSHAIR_SPRITE");
        this.spriteOwner = r.owner(spriteField);
        this.spriteName = r.memberName(spriteField);
        camera = new ModernZoomPatch.Call(r, CLIENT + "CameraType#isFirstPerson()Z");
        String f = "Lnet/minecraft/resources/ResourceLocation;";
        String functionSprite = graphics + "#blitSprite(Ljava/util/function/Function;" + f + "IIII)V";
        // debugAxes holds for atlas or when the graphics type has the Function-taking blitSprite;
        // it changes the guard count and where the last guard jumps.
        debugAxes = atlas || r.has(functionSprite);
        String suffix = "Lnet/minecraft/resources/Identifier;IIII)V";
        // Uses the blaze3d pipeline descriptor when that overload exists and the renderpearl one
        // otherwise; the next line lets GuiPipeline override either.
        String pipeline = r.has(graphics + "#blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" + suffix) ? "Lcom/mojang/blaze3d/pipeline/RenderPipeline;"
            : "Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;";
        if (r.has(graphics + "#blitSprite(Lnet/minecraft/client/gui/GuiPipeline;" + suffix)) pipeline = "Lnet/minecraft/client/gui/GuiPipeline;";
        // Overload choice order: atlas uses the six-int blit, then the Function overload, then the
        // pipeline overload.
        blit = new ModernZoomPatch.Call(r, atlas ? graphics + "#blit(" + f + "IIIIII)V"
            : debugAxes ? functionSprite : graphics + "#blitSprite(" + pipeline + suffix);
    }

    /**
     * next and prev skip labels, frames and line numbers (negative opcodes) and can return null at
     * either end of the list; a null argument throws.
     */
    private static AbstractInsnNode next(AbstractInsnNode s) { require(s != null); do s = s.getNext(); while (s != null && s.getOpcode() < 0); return s; }
    private static AbstractInsnNode prev(AbstractInsnNode s) { require(s != null); do s = s.getPrevious(); while (s != null && s.getOpcode() < 0); return s; }
    private static void require(boolean valid) {
        if (!valid) throw new IllegalArgumentException("Unrecognized crosshair control flow");
    }

    boolean isCameraCheck(AbstractInsnNode insn) { return camera.matches(insn); }

    /**
     * Finds the single isFirstPerson check and the single crosshair blit, checks that the guard
     * chain between them has one of the known shapes, and returns the anchors that apply indexes.
     */
    List<AbstractInsnNode> sites(MethodNode method) {
        List<AbstractInsnNode> checks = new ArrayList<>();
        List<AbstractInsnNode> blits = new ArrayList<>();
        for (var insn : method.instructions) {
            if (camera.matches(insn)) checks.add(insn);
            // The blit counts only when the two int pushes right before it both push 15 (width and
            // height), which picks out the crosshair among other calls to the same overload.
            if (blit.matches(insn) && prev(insn) instanceof IntInsnNode h && h.operand == 15
                    && prev(h) instanceof IntInsnNode w && w.operand == 15) blits.add(insn);
        }
        require(checks.size() == 1 && blits.size() == 1);
        AbstractInsnNode gateJump = next(checks.get(0));
        require(gateJump instanceof JumpInsnNode);
        // IFEQ means a false result jumps to a RETURN (releaseTracker); IFNE means a false result
        // falls through to one.
        boolean releaseTracker = gateJump.getOpcode() == Opcodes.IFEQ;
        require(releaseTracker || gateJump.getOpcode() == Opcodes.IFNE);
        AbstractInsnNode first = next(gateJump);
        // Some trackers merge the non-first-person result through a shared RETURN; others duplicate it.
        if (releaseTracker) {
            require(next(((JumpInsnNode) gateJump).label).getOpcode() == Opcodes.RETURN);
            first = gateJump; // Preserve that gate while inserting the code that now supplies its operand.
        } else require(first != null && first.getOpcode() == Opcodes.RETURN && next(((JumpInsnNode) gateJump).label) == next(first));
        AbstractInsnNode blit = blits.get(0);
        if (atlas) {
            // In the atlas blit the two operands before width and height must both be ICONST_0.
            AbstractInsnNode srcY = prev(prev(prev(blit))), srcX = prev(srcY);
            require(srcY.getOpcode() == Opcodes.ICONST_0 && srcX.getOpcode() == Opcodes.ICONST_0);
        }
        AbstractInsnNode field = prev(blit);
        while (!(field instanceof FieldInsnNode f && f.getOpcode() == Opcodes.GETSTATIC
                && f.owner.equals(spriteOwner) && f.name.equals(spriteName))) {
            require(field != null && field != first && field.getOpcode() != Opcodes.RETURN
                    && !(field instanceof JumpInsnNode)
                    && !(field instanceof MethodInsnNode m && !m.desc.equals("()I")));
            field = prev(field); require(field != null);
        }
        AbstractInsnNode sprite = prev(field);
        if (!atlas) sprite = prev(sprite); // one more argument precedes the sprite identifier
        // The sprite argument must start with ALOAD 1, the graphics parameter, right after 15 is
        // stored into an int local; apply reads that slot as stateSlot.
        require(sprite instanceof VarInsnNode v && v.getOpcode() == Opcodes.ALOAD && v.var == 1);
        require(prev(sprite) instanceof VarInsnNode store && store.getOpcode() == Opcodes.ISTORE && prev(store) instanceof IntInsnNode size && size.operand == 15);
        List<JumpInsnNode> targets = new ArrayList<>();
        // Expected guard jumps: 6 for atlas, 5 for the Function overload, otherwise 3.
        int required = atlas ? 6 : debugAxes ? 5 : 3;
        // Between guards only loads, non-void virtual calls, casts and returns are allowed, so
        // apply can clone the chain as plain tests.
        for (AbstractInsnNode probe = next(first); probe != sprite && probe != null; probe = next(probe))
            if (probe instanceof JumpInsnNode target) { targets.add(target); if (targets.size() == required) break; }
            else require(probe.getOpcode() == Opcodes.ALOAD || probe.getOpcode() == Opcodes.GETFIELD
                || probe.getOpcode() == Opcodes.GETSTATIC
                || probe instanceof MethodInsnNode m && m.getOpcode() == Opcodes.INVOKEVIRTUAL && !m.desc.endsWith(")V")
                || probe.getOpcode() == Opcodes.CHECKCAST || probe.getOpcode() == Opcodes.RETURN);
        require(targets.size() == required);
        JumpInsnNode spectator = targets.get(0);
        require(spectator.getOpcode() == Opcodes.IF_ACMPNE);
        if (releaseTracker) {
            LabelNode blocked = ((JumpInsnNode) gateJump).label;
            // Release shape: the second guard jumps to the gate target and the spectator target is
            // the instruction right after it; without debugAxes the third guard exits there too.
            require(targets.get(1).getOpcode() == Opcodes.IFEQ && targets.get(1).label == blocked
                && next(spectator.label) == next(targets.get(1))
                && (debugAxes || targets.get(2).label == blocked));
        } else require(targets.get(1).getOpcode() == Opcodes.IFNE && targets.get(1).label == spectator.label
            && next(targets.get(1)).getOpcode() == Opcodes.RETURN);
        JumpInsnNode opacity = targets.get(required - 1);
        // Every guard from index 2 on must share the last guard's target; with 3 guards that is
        // only the last one.
        for (JumpInsnNode exit : targets.subList(2, required)) require(exit.label == opacity.label);
        // With debugAxes the last guard jumps forward to a point before the sprite load; otherwise
        // its target is a RETURN.
        require(debugAxes ? method.instructions.indexOf(opacity.label) > method.instructions.indexOf(opacity)
                && method.instructions.indexOf(opacity.label) < method.instructions.indexOf(sprite)
            : next(opacity.label).getOpcode() == Opcodes.RETURN);
        require(opacity.getOpcode() == Opcodes.IFNE);
        if (debugAxes) localsAt(spectator.label); // Ensure the spectator branch target carries a stack map frame.
        require(((VarInsnNode) prev(sprite)).var >= spriteLocals(spectator.label, opacity).size()); // The size slot must lie past the reused frame's locals.
        // Order matters to apply: gate jump or RETURN, spectator label, last guard, sprite load,
        // blit.
        return List.of(first, spectator.label, opacity, sprite, blit);
    }

    void apply(MethodNode method, List<AbstractInsnNode> sites, String session) {
        var first = sites.get(0);
        var spectator = (LabelNode) sites.get(1);
        var opacity = (JumpInsnNode) sites.get(2);
        var sprite = sites.get(3);
        var blit = sites.get(4);
        var locals = localsAt(spectator);
        int stateSlot = ((VarInsnNode) prev(sprite)).var;
        LabelNode release = new LabelNode(), control = new LabelNode(), copy = new LabelNode();
        // sites stores the gate jump as first only for releaseTracker, otherwise a RETURN, so the
        // type of first recovers the shape.
        boolean releaseTracker = first instanceof JumpInsnNode;
        LabelNode blocked = releaseTracker ? ((JumpInsnNode) first).label : release;
        // Every label used by a cloned jump must be mapped. The spectator label maps to control so
        // branches stay inside the copy, and the last guard's target maps to copy or to blocked.
        HashMap<LabelNode, LabelNode> mapped = new HashMap<>();
        mapped.put(spectator, control);
        if (releaseTracker) mapped.put(blocked, blocked);
        mapped.put(opacity.label, debugAxes ? copy : blocked);

        InsnList suppress = begin(session);
        LabelNode proceed = new LabelNode();
        // Here the stack still holds isFirstPerson's result; in first person this jumps to
        // proceed, which pushes 1 so the original IFEQ falls through as before.
        if (releaseTracker) suppress.add(new JumpInsnNode(Opcodes.IFNE, proceed));
        callback(suppress, session, 0);
        // Phase 0 leaves true only when an observer filled the result slot; otherwise control
        // jumps to blocked and the vanilla return runs.
        suppress.add(new JumpInsnNode(Opcodes.IFEQ, blocked));
        // The loop has no null test; it ends at opacity, which sites found after first.
        for (var insn = first.getNext(); ; insn = insn.getNext()) {
            // Copy the vanilla guard chain, redirecting its branches to the new labels.
            if (insn == spectator) frame(suppress, control, locals);
            // Negative opcodes are skipped, so original labels and frames are not copied; the
            // spectator position gets control and a fresh frame instead.
            if (insn.getOpcode() >= 0) suppress.add(insn.clone(mapped));
            if (insn == opacity) {
                if (debugAxes) {
                    // Here the copied last guard falls through to this RETURN, and only its jump
                    // to copy reaches phase 2; without debugAxes its jump goes to blocked and the
                    // fall-through reaches phase 2.
                    suppress.add(new InsnNode(Opcodes.RETURN));
                    frame(suppress, copy, locals);
                }
                callback(suppress, session, 2);
                // The phase 2 result is discarded.
                suppress.add(new InsnNode(Opcodes.POP));
                if (releaseTracker) {
                    // After phase 2 this path returns through the original gate target; proceed
                    // starts the first-person continuation.
                    suppress.add(new JumpInsnNode(Opcodes.GOTO, blocked));
                    frame(suppress, proceed, locals);
                    suppress.add(new InsnNode(Opcodes.ICONST_1)); // First person: feed the original gate a true result.
                } else frame(suppress, release, locals);
                finish(suppress, session);
                method.instructions.insertBefore(first, suppress);

                LabelNode blitDecided = new LabelNode();
                InsnList before = begin(session);
                callback(before, session, 1);
                before.add(new JumpInsnNode(Opcodes.IFNE, blitDecided));
                finish(before, session);
                // Placed after the ISTORE of 15, so a non-null phase 1 result skips the sprite
                // load, the other arguments and the blit, while the size slot is already written.
                method.instructions.insertBefore(sprite, before);

                InsnList join = begin(session);
                var frame = new ArrayList<Object>(spriteLocals(spectator, opacity));
                while (frame.size() < stateSlot) frame.add(Opcodes.TOP); // Pad unused slots up to the size slot.
                frame.add(Opcodes.INTEGER);
                // The join frame lists the sprite-time locals, TOP up to the size slot, then
                // INTEGER; for stateSlot 5 with 3 locals it becomes [l0, l1, l2, TOP, TOP,
                // INTEGER].
                frame(join, blitDecided, frame);
                finish(join, session);
                // Only the opacity step returns from the loop, so the three blocks are inserted
                // exactly once.
                method.instructions.insert(blit, join);
                return;
            }
        }
    }

    /**
     * With debugAxes the last guard's target lies just before the sprite load, so its frame
     * describes the locals there; otherwise the spectator frame is reused.
     */
    private List<Object> spriteLocals(LabelNode spectator, JumpInsnNode opacity) {
        return localsAt(debugAxes ? opacity.label : spectator);
    }

    /**
     * Returns the locals of the first empty-stack frame among the pseudo-instructions right after
     * the label; reaching a real instruction or the end throws. The list returned is the frame's
     * own, so callers copy it before changing it.
     */
    private static List<Object> localsAt(LabelNode target) {
        var stackMapped = target.getNext();
        while (stackMapped != null && stackMapped.getOpcode() < 0)
            if (stackMapped instanceof FrameNode frame && frame.stack.isEmpty()) return frame.local;
            else stackMapped = stackMapped.getNext();
        throw new IllegalArgumentException("Missing crosshair stack map");
    }

    private static void frame(InsnList out, LabelNode label, List<Object> locals) {
        // Every injected label is a branch target, so each gets an F_NEW frame with the given
        // locals and an empty stack.
        out.add(label); out.add(new FrameNode(Opcodes.F_NEW, locals.size(), locals.toArray(), 0, null));
    }

    private static void callback(InsnList out, String session, int phase) {
        // Observers receive {graphics, phase, result}; a non-null result slot afterwards yields true.
        MethodNode args = new MethodNode();
        args.visitLdcInsn(session);
        args.visitLdcInsn("custom-crosshair");
        args.visitInsn(Opcodes.ICONST_3);
        args.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
        args.visitInsn(Opcodes.DUP);
        args.visitInsn(Opcodes.ICONST_0);
        args.visitVarInsn(Opcodes.ALOAD, 1);
        args.visitInsn(Opcodes.AASTORE);
        args.visitInsn(Opcodes.DUP);
        args.visitInsn(Opcodes.ICONST_1);
        // Only phases 0 to 5 map onto ICONST opcodes; apply uses 0, 1 and 2.
        args.visitInsn(Opcodes.ICONST_0 + phase);
        args.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
        args.visitInsn(Opcodes.AASTORE);
        // DUP_X2 puts a copy of the array under the session and name, so it is still on the stack
        // after observe returns and element 2 can be read.
        args.visitInsn(Opcodes.DUP_X2);
        args.visitMethodInsn(Opcodes.INVOKESTATIC,
            "neutron/bridge/ModernEventBridgeV1", "observe",
            "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V", false);
        args.visitInsn(Opcodes.ICONST_2);
        args.visitInsn(Opcodes.AALOAD);
        // Element 2 starts null from ANEWARRAY, so this yields true only if an observer stored
        // something there.
        args.visitMethodInsn(Opcodes.INVOKESTATIC, "java/util/Objects", "nonNull", "(Ljava/lang/Object;)Z", false);
        out.add(args.instructions);
    }

    /**
     * Markers are an LDC followed by POP, leaving the stack unchanged; these strings match remove
     * with name "reticle".
     */
    private static InsnList begin(String session) { var out = new InsnList(); marker(out, session + "/reticle/start"); return out; }
    private static void finish(InsnList out, String session) { marker(out, session + "/reticle/end"); }
    private static void marker(InsnList out, String event) {
        out.add(new LdcInsnNode(event));
        out.add(new InsnNode(Opcodes.POP));
    }

    /**
     * Deletes every range from a start marker through the POP after its end marker, including the
     * labels and frames inside, then keeps scanning after the range; a start marker with no end
     * marker throws.
     */
    static void remove(MethodNode method, String session, String name) {
        var insns = method.instructions;
        var first = insns.getFirst();
        while (first != null)
            if (first instanceof LdcInsnNode mark && (session + "/" + name + "/start").equals(mark.cst)) {
                AbstractInsnNode last = first.getNext();
                while (!(last instanceof LdcInsnNode end && (session + "/" + name + "/end").equals(end.cst))) { require(last != null); last = last.getNext(); }
                var after = HookPatch.nextInstruction(last); require(after != null && after.getOpcode() == Opcodes.POP);
                var continuation = after.getNext();
                while (first != continuation) { var next = first.getNext(); insns.remove(first); first = next; }
            } else first = first.getNext();
    }
}
