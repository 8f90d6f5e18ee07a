/*
 * Rewrites one fog method for FogControlHooks. The patch's channel is the operation code that
 * FogControlHooks.filter branches on, and each site hands neutron.bridge.FogControlRelay.filter the
 * operation and an Object array: the value first, the method's Camera argument second where the
 * operation classifies the surroundings, and for operation 0 with a field operand the vector the
 * method returns third. Operation 5 passes the method's first int argument (the cloud colour)
 * through cloudColor at entry; 7 opens the cloud scope at entry and closes it (8) before every
 * return; 2 and 3 filter the float argument of each operand call; 4 lets filter write the fog
 * colour fields right before each clearColor call reads them; 6 filters each operand call's
 * result; 0 with a field operand filters the object just written to after each write of that
 * field; every other operation filters each returned value.
 */
package neutron.adapter.common.visual;

import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

final class FogControlPatch {
    private static final String FILTER = "(I[Ljava/lang/Object;J)Ljava/lang/Object;";

    private FogControlPatch() {
    }

    /** Fails unless exactly patch.count() sites were rewritten. */
    static void apply(VisualPatch patch, MethodNode m, NameResolver r, long scope) {
        int operation = patch.channel();
        int sites = 0;
        if (operation == 5) {
            // The cloud colour is the first int argument; it is replaced in its slot at entry.
            int slot = slot(m, Type.INT_TYPE);
            InsnList code = new InsnList();
            code.add(new VarInsnNode(Opcodes.ILOAD, slot));
            code.add(new LdcInsnNode(scope));
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, FogControlHooks.RELAY, "cloudColor", "(IJ)I", false));
            code.add(new VarInsnNode(Opcodes.ISTORE, slot));
            m.instructions.insert(code);
            sites = 1;
        } else if (operation == 7) {
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN)
                    m.instructions.insertBefore(insn, scopeCall(8, scope));
            }
            m.instructions.insert(scopeCall(7, scope));
            sites = 1;
        } else if (patch.operand() == null) {
            Type returned = Type.getReturnType(m.desc);
            require(returned.getSort() == Type.OBJECT, patch);
            int camera = camera(m, r);
            String cast = patch.receiver() == null ? returned.getInternalName() : r.className(patch.receiver());
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                if (insn.getOpcode() != Opcodes.ARETURN) continue;
                InsnList code = wrap(2);
                code.add(element(1, new VarInsnNode(Opcodes.ALOAD, camera)));
                code.add(filter(operation, scope));
                code.add(new TypeInsnNode(Opcodes.CHECKCAST, cast));
                m.instructions.insertBefore(insn, code);
                sites++;
            }
        } else if (patch.operand().indexOf('(') < 0) {
            sites = fieldWrites(patch, m, r, scope);
        } else {
            String operand = patch.operand();
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode call) || !call.owner.equals(r.owner(operand))
                        || !call.name.equals(r.memberName(operand)) || !call.desc.equals(r.descriptor(operand)))
                    continue;
                if (operation == 6) {
                    // The call's result is the value, and no camera is needed for it.
                    InsnList code = wrap(1);
                    code.add(filter(operation, scope));
                    code.add(new TypeInsnNode(Opcodes.CHECKCAST, r.className(patch.receiver())));
                    m.instructions.insert(call, code);
                } else if (operation == 4) {
                    m.instructions.insertBefore(colourReads(call, r, patch), cameraOnly(m, r, operation, scope));
                } else {
                    // The float argument on top of the stack goes through filter boxed.
                    require(call.desc.endsWith("F)V"), patch);
                    InsnList code = new InsnList();
                    code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "java/lang/Float", "valueOf",
                            "(F)Ljava/lang/Float;", false));
                    code.add(wrap(2));
                    code.add(element(1, new VarInsnNode(Opcodes.ALOAD, camera(m, r))));
                    code.add(filter(operation, scope));
                    code.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Float"));
                    code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Float", "floatValue", "()F", false));
                    m.instructions.insertBefore(call, code);
                }
                sites++;
            }
        }
        if (sites != patch.count())
            throw new IllegalArgumentException("Unexpected fog hook shape: " + patch.method() + " expected "
                    + patch.count() + " sites of operation " + operation + ", found " + sites);
    }

    /**
     * After each write of the float field named by the operand, the object written to is passed on
     * with the camera and the vector the method returns, and filter changes them in place.
     */
    private static int fieldWrites(VisualPatch patch, MethodNode m, NameResolver r, long scope) {
        String field = patch.operand();
        int camera = camera(m, r);
        int vector = returnedLocal(m, patch);
        int sites = 0;
        for (AbstractInsnNode insn : m.instructions.toArray()) {
            if (!(insn instanceof FieldInsnNode write) || write.getOpcode() != Opcodes.PUTFIELD
                    || !write.owner.equals(r.owner(field)) || !write.name.equals(r.memberName(field))
                    || !write.desc.equals("F"))
                continue;
            // [object, value] becomes [object, object, value], so the object is left after the write.
            InsnList keep = new InsnList();
            keep.add(new InsnNode(Opcodes.SWAP));
            keep.add(new InsnNode(Opcodes.DUP_X1));
            keep.add(new InsnNode(Opcodes.SWAP));
            m.instructions.insertBefore(write, keep);
            InsnList code = wrap(3);
            code.add(element(1, new VarInsnNode(Opcodes.ALOAD, camera)));
            code.add(element(2, new VarInsnNode(Opcodes.ALOAD, vector)));
            code.add(filter(patch.channel(), scope));
            code.add(new InsnNode(Opcodes.POP));
            m.instructions.insert(write, code);
            sites++;
        }
        return sites;
    }

    /** The local every ARETURN of the method returns; each return must load the same one. */
    private static int returnedLocal(MethodNode m, VisualPatch patch) {
        int local = -1;
        for (AbstractInsnNode insn : m.instructions) {
            if (insn.getOpcode() != Opcodes.ARETURN) continue;
            AbstractInsnNode load = VisualPatch.previous(insn);
            require(load instanceof VarInsnNode value && value.getOpcode() == Opcodes.ALOAD
                    && (local < 0 || local == value.var), patch);
            local = ((VarInsnNode) load).var;
        }
        require(local >= 0, patch);
        return local;
    }

    /**
     * The first of the three colour field reads feeding a clearColor call whose alpha is the
     * constant 0.
     */
    private static AbstractInsnNode colourReads(MethodInsnNode call, NameResolver r, VisualPatch patch) {
        AbstractInsnNode push = VisualPatch.previous(call);
        require(push.getOpcode() == Opcodes.FCONST_0, patch);
        for (String name : new String[] {"fogBlue", "fogGreen", "fogRed"}) {
            push = VisualPatch.previous(push);
            String symbol = FogControlHooks.LEGACY + "#" + name;
            require(push instanceof FieldInsnNode read && read.getOpcode() == Opcodes.GETSTATIC
                    && read.owner.equals(r.owner(symbol)) && read.name.equals(r.memberName(symbol)), patch);
        }
        return push;
    }

    /** A filter call with a null value and the camera, whose result is dropped. */
    private static InsnList cameraOnly(MethodNode m, NameResolver r, int operation, long scope) {
        InsnList code = new InsnList();
        code.add(new InsnNode(Opcodes.ACONST_NULL));
        code.add(wrap(2));
        code.add(element(1, new VarInsnNode(Opcodes.ALOAD, camera(m, r))));
        code.add(filter(operation, scope));
        code.add(new InsnNode(Opcodes.POP));
        return code;
    }

    /** Opens (7) or closes (8) the cloud scope; no value or camera is needed. */
    private static InsnList scopeCall(int operation, long scope) {
        InsnList code = new InsnList();
        code.add(new InsnNode(Opcodes.ACONST_NULL));
        code.add(wrap(1));
        code.add(filter(operation, scope));
        code.add(new InsnNode(Opcodes.POP));
        return code;
    }

    /** Turns the reference on top of the stack into element 0 of a new array of the given size. */
    private static InsnList wrap(int size) {
        InsnList code = new InsnList();
        code.add(new LdcInsnNode(size));
        code.add(new TypeInsnNode(Opcodes.ANEWARRAY, "java/lang/Object"));
        // [value, array] to [array, array, 0, value]
        code.add(new InsnNode(Opcodes.DUP_X1));
        code.add(new InsnNode(Opcodes.SWAP));
        code.add(new InsnNode(Opcodes.ICONST_0));
        code.add(new InsnNode(Opcodes.SWAP));
        code.add(new InsnNode(Opcodes.AASTORE));
        return code;
    }

    /** Stores the loaded reference at index of the array on top of the stack, keeping the array. */
    private static InsnList element(int index, AbstractInsnNode load) {
        InsnList code = new InsnList();
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new LdcInsnNode(index));
        code.add(load);
        code.add(new InsnNode(Opcodes.AASTORE));
        return code;
    }

    /** [array] to the relay's answer for the operation. */
    private static InsnList filter(int operation, long scope) {
        InsnList code = new InsnList();
        code.add(new LdcInsnNode(operation));
        code.add(new InsnNode(Opcodes.SWAP));
        code.add(new LdcInsnNode(scope));
        code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, FogControlHooks.RELAY, "filter", FILTER, false));
        return code;
    }

    /** The local slot of the method's Camera argument. */
    private static int camera(MethodNode m, NameResolver r) {
        return slot(m, Type.getObjectType(r.className(FogControlHooks.CAMERA)));
    }

    /** The local slot of the method's first argument of the given type. */
    private static int slot(MethodNode m, Type type) {
        int slot = (m.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
        for (Type argument : Type.getArgumentTypes(m.desc)) {
            if (argument.equals(type)) return slot;
            slot += argument.getSize();
        }
        throw new IllegalArgumentException("Unexpected fog hook shape: no " + type + " argument in " + m.name + m.desc);
    }

    private static void require(boolean valid, VisualPatch patch) {
        if (!valid) throw new IllegalArgumentException("Unexpected fog hook shape: " + patch.method());
    }
}
