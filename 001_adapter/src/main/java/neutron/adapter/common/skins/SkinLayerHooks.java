/*
 * Patches the game's player drawing so that skin layer parts can be drawn as meshes. The methods
 * rewritten are each named by a role of the symbol inventory:
 * - "draw", the living entity draw: the render type handed to the buffer source is kept, and
 *   around the model's "renderToBuffer" call the scope of that draw (SkinLayerScope.scope with
 *   the renderer's model, the drawn entity or state and the render type) is held in the slot;
 * - "renderHand", the first-person arm draw: around each model part draw in it the slot holds
 *   SkinLayerScope.handScope(renderer, skin, arm), the arm being its last model part parameter;
 * - "render", the model part draw: just before the part's own cubes are drawn ("compile", skipped
 *   when the part is set to skip drawing), SkinLayerScope.draw is asked with the slot's scope and
 *   the part, and answering true skips the cubes. A part colour given as four floats is packed
 *   into one ARGB int for it.
 * The submit renderer (an inventory with a "drawPart" role) draws what it was handed later: there
 * "draw" and "drawPart" each draw one submission, and the slot holds the scope around the model's
 * "renderToBuffer" call (scope with the model, the submission, whose material is the render type,
 * and null) and around the submitted part's "render" call (scope with the part, null and the render
 * type handed to the buffer source before it), the call's arguments waiting in fresh locals while
 * its receiver is read; "renderHand" only submits the arm, so at its entry SkinLayerScope.hand
 * records the renderer, skin and arm for the part draw. "render" is patched as above.
 * The slot is one static field of a class defined beside the bridge, so the part draws reach the
 * scope their model draw took; it is null outside a scoped draw. install retransforms the
 * owners with a transformer that applies these patches, and restore takes the transformer out and
 * retransforms them back. A method that has not the expected shape makes install fail.
 */
package neutron.adapter.common.skins;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandles;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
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
import neutron.spi.Host;

/** The skin layer patches of the player renderers and the model part draw. */
final class SkinLayerHooks {
    private static final String SCOPE = "neutron/bridge/SkinLayerScope", SLOT = "neutron/bridge/SkinLayerSlot";
    private static final String OBJ = "Ljava/lang/Object;";
    private static final List<String> ROLES = List.of("draw", "buffer", "renderToBuffer", "renderHand", "render", "compile", "model", "part");
    private final Instrumentation instrumentation;
    private final ClassLoader loader;
    private final SkinSymbols s;
    private final String part;
    /** Whether the inventory is of the submit renderer. */
    private final boolean submit;
    private final Transformer transformer = new Transformer();
    private final List<Class<?>> classes = new ArrayList<>();
    private boolean installed;

    SkinLayerHooks(Host host, SkinSymbols s) {
        for (String role : ROLES) if (!s.has(role)) throw new IllegalStateException("Skin symbol inventory lacks " + role);
        instrumentation = host.instrumentation();
        loader = host.clientClass().getClassLoader();
        this.s = s;
        part = s.className("part");
        submit = s.has("drawPart");
        if (submit && !s.has("state")) throw new IllegalStateException("Skin symbol inventory lacks state");
    }

    void install() throws Exception {
        if (installed) return;
        slot();
        Set<String> owners = new LinkedHashSet<>(List.of(s.owner("draw"), s.owner("renderHand"), s.owner("render")));
        if (submit) owners.add(s.owner("drawPart"));
        List<Class<?>> targets = new ArrayList<>();
        for (String owner : owners) targets.add(Class.forName(owner.replace('/', '.'), false, loader));
        transformer.targets = Set.copyOf(targets);
        transformer.failure = null;
        transformer.patched.clear();
        instrumentation.addTransformer(transformer, true);
        classes.addAll(targets);
        installed = true;
        try {
            instrumentation.retransformClasses(targets.toArray(Class<?>[]::new));
            // A transformer's exception only leaves the class as it was, so both are checked.
            if (transformer.failure != null) throw new IllegalStateException("Skin layer hooks could not attach", transformer.failure);
            if (!transformer.patched.containsAll(owners)) throw new IllegalStateException("Skin layer hooks missed " + owners);
        } catch (Exception | Error failure) {
            try { restore(); } catch (Exception | Error rollback) { failure.addSuppressed(rollback); }
            throw failure;
        }
    }

    void restore() throws UnmodifiableClassException {
        if (!installed) return;
        installed = false;
        instrumentation.removeTransformer(transformer);
        try {
            if (!classes.isEmpty()) instrumentation.retransformClasses(classes.toArray(Class<?>[]::new));
        } finally {
            classes.clear();
        }
    }

    /** Defines the slot class beside the bridge unless an earlier session did. */
    private void slot() throws ReflectiveOperationException {
        Class<?> anchor = Class.forName("neutron.bridge.Bridge", false, loader);
        synchronized (anchor) {
            try {
                Class.forName(SLOT.replace('/', '.'), false, anchor.getClassLoader());
            } catch (ClassNotFoundException absent) {
                ClassWriter out = new ClassWriter(0);
                out.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, SLOT, null, "java/lang/Object", null);
                out.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "current", OBJ, null, null).visitEnd();
                out.visitEnd();
                MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(out.toByteArray());
            }
        }
    }

    /** Applies every patch whose method the class holds. */
    byte[] transform(String owner, byte[] input) {
        ClassNode c = new ClassNode();
        new ClassReader(input).accept(c, ClassReader.EXPAND_FRAMES);
        boolean changed = false;
        if (owner.equals(s.owner("draw"))) { draw(method(c, "draw")); changed = true; }
        if (submit && owner.equals(s.owner("drawPart"))) { drawPart(method(c, "drawPart")); changed = true; }
        if (owner.equals(s.owner("renderHand"))) { hand(method(c, "renderHand")); changed = true; }
        if (owner.equals(s.owner("render"))) { part(method(c, "render")); changed = true; }
        if (!changed) return null;
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        c.accept(out);
        return out.toByteArray();
    }

    private MethodNode method(ClassNode c, String role) {
        return c.methods.stream().filter(m -> s.matches(role, m.name, m.desc)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No " + role + " in " + c.name));
    }

    private boolean calls(AbstractInsnNode insn, String role) {
        return insn instanceof MethodInsnNode call && s.matches(role, call.name, call.desc);
    }

    private static InsnList setSlot(InsnList value) {
        value.add(new FieldInsnNode(Opcodes.PUTSTATIC, SLOT, "current", OBJ));
        return value;
    }

    private static InsnList clearSlot() {
        InsnList code = new InsnList();
        code.add(new InsnNode(Opcodes.ACONST_NULL));
        return setSlot(code);
    }

    /**
     * Third person: scopes the model's draw with the renderer's model, the drawn entity or state and
     * the kept render type; on the submit renderer with the model, the submission and no type.
     */
    private void draw(MethodNode m) {
        InsnList player = null, actor = new InsnList();
        if (submit) {
            actor.add(new VarInsnNode(Opcodes.ALOAD, parameter(m, s.owner("state"))));
        } else {
            player = new InsnList();
            player.add(new VarInsnNode(Opcodes.ALOAD, 0));
            player.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, s.owner("model"), s.name("model"), s.desc("model"), false));
            actor.add(new VarInsnNode(Opcodes.ALOAD, 1));
        }
        scoped(m, "renderToBuffer", player, actor, !submit);
    }

    /** Submit renderer, first person: scopes a submitted part's draw with the part and the kept render type. */
    private void drawPart(MethodNode m) {
        InsnList none = new InsnList();
        none.add(new InsnNode(Opcodes.ACONST_NULL));
        scoped(m, "render", null, none, true);
    }

    /**
     * Holds SkinLayerScope.scope(player, actor, render type) in the slot around the one call of
     * role in m: player is the given code's value or, when null, the call's receiver; the render
     * type is the argument of the "buffer" call before it when kept, else null.
     */
    private void scoped(MethodNode m, String role, InsnList player, InsnList actor, boolean keep) {
        List<AbstractInsnNode> draws = new ArrayList<>();
        for (AbstractInsnNode insn : m.instructions) if (calls(insn, role)) draws.add(insn);
        if (draws.size() != 1) throw new IllegalArgumentException("Expected one model draw in " + m.name);
        MethodInsnNode drawCall = (MethodInsnNode) draws.get(0);
        InsnList type = new InsnList();
        if (keep) {
            AbstractInsnNode buffer = drawCall;
            while (buffer != null && !calls(buffer, "buffer")) buffer = buffer.getPrevious();
            if (buffer == null) throw new IllegalArgumentException("No buffer for the model draw in " + m.name);
            int kept = newObjectLocal(m);
            // The local starts out null at the head, so every frame may declare it.
            InsnList head = new InsnList();
            head.add(new InsnNode(Opcodes.ACONST_NULL));
            head.add(new VarInsnNode(Opcodes.ASTORE, kept));
            m.instructions.insert(head);
            // The render type is the buffer call's only argument, on top of the stack.
            InsnList keeping = new InsnList();
            keeping.add(new InsnNode(Opcodes.DUP));
            keeping.add(new VarInsnNode(Opcodes.ASTORE, kept));
            m.instructions.insertBefore(buffer, keeping);
            type.add(new VarInsnNode(Opcodes.ALOAD, kept));
        } else {
            type.add(new InsnNode(Opcodes.ACONST_NULL));
        }
        Type[] args = Type.getArgumentTypes(drawCall.desc);
        int[] saved = new int[args.length];
        InsnList scope = new InsnList();
        if (player == null) {
            // The receiver lies under the call's arguments, which wait in fresh locals meanwhile.
            for (int i = args.length - 1; i >= 0; i--) {
                saved[i] = m.maxLocals;
                m.maxLocals += args[i].getSize();
                scope.add(new VarInsnNode(args[i].getOpcode(Opcodes.ISTORE), saved[i]));
            }
            scope.add(new InsnNode(Opcodes.DUP));
        } else {
            scope.add(player);
        }
        scope.add(actor);
        scope.add(type);
        scope.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SCOPE, "scope", "(" + OBJ.repeat(3) + ")" + OBJ, false));
        setSlot(scope);
        if (player == null) for (int i = 0; i < args.length; i++) scope.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), saved[i]));
        m.instructions.insertBefore(drawCall, scope);
        m.instructions.insert(drawCall, clearSlot());
    }

    /** The local slot of m's first parameter of type owner. */
    private static int parameter(MethodNode m, String owner) {
        int slot = (m.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
        for (Type parameter : Type.getArgumentTypes(m.desc)) {
            if (parameter.getSort() == Type.OBJECT && parameter.getInternalName().equals(owner)) return slot;
            slot += parameter.getSize();
        }
        throw new IllegalArgumentException("No " + owner + " parameter in " + m.name);
    }

    /**
     * First person: scopes each part draw of the arm; on the submit renderer records the renderer,
     * skin and arm at entry instead.
     */
    private void hand(MethodNode m) {
        Type[] parameters = Type.getArgumentTypes(m.desc);
        // Slots of the skin (the fourth parameter) and of the last model part parameter.
        int slot = 1, skin = -1, arm = -1;
        for (int i = 0; i < parameters.length; i++) {
            if (i == 3) skin = slot;
            if (parameters[i].getSort() == Type.OBJECT && parameters[i].getInternalName().equals(part)) arm = slot;
            slot += parameters[i].getSize();
        }
        if (skin < 0 || arm < 0) throw new IllegalArgumentException("Unexpected hand draw " + m.desc);
        if (submit) {
            InsnList record = new InsnList();
            record.add(new VarInsnNode(Opcodes.ALOAD, 0));
            record.add(new VarInsnNode(Opcodes.ALOAD, skin));
            record.add(new VarInsnNode(Opcodes.ALOAD, arm));
            record.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SCOPE, "hand", "(" + OBJ.repeat(3) + ")V", false));
            m.instructions.insert(record);
            return;
        }
        int count = 0;
        for (AbstractInsnNode insn : m.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode call) || !call.owner.equals(part) || !call.name.equals(s.name("render"))) continue;
            InsnList scope = new InsnList();
            scope.add(new VarInsnNode(Opcodes.ALOAD, 0));
            scope.add(new VarInsnNode(Opcodes.ALOAD, skin));
            scope.add(new VarInsnNode(Opcodes.ALOAD, arm));
            scope.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SCOPE, "handScope", "(" + OBJ.repeat(3) + ")" + OBJ, false));
            m.instructions.insertBefore(call, setSlot(scope));
            m.instructions.insert(call, clearSlot());
            count++;
        }
        if (count == 0) throw new IllegalArgumentException("No part draw in " + m.name);
    }

    /**
     * Model part: guards the cube draw, which sits behind the skip-draw check. Its arguments
     * (the part, the pose, buffer, light, overlay and colour) are loaded once more for the bridge,
     * and a true answer jumps where the skip-draw check jumps, past the cubes.
     */
    private void part(MethodNode m) {
        AbstractInsnNode compile = null;
        for (AbstractInsnNode insn : m.instructions) if (calls(insn, "compile")) compile = insn;
        if (compile == null) throw new IllegalArgumentException("No cube draw in " + m.name);
        AbstractInsnNode check = compile.getPrevious();
        while (check != null && !(check instanceof JumpInsnNode)) check = check.getPrevious();
        AbstractInsnNode after = compile.getNext();
        while (after != null && !(after instanceof LabelNode) && after.getOpcode() < 0) after = after.getNext();
        if (!(check instanceof JumpInsnNode skip) || skip.getOpcode() != Opcodes.IFNE || skip.label != after)
            throw new IllegalArgumentException("Unexpected cube draw in " + m.name);
        InsnList guard = new InsnList();
        guard.add(new FieldInsnNode(Opcodes.GETSTATIC, SLOT, "current", OBJ));
        for (AbstractInsnNode arg = skip.getNext(); arg != compile; arg = arg.getNext()) {
            if (arg.getOpcode() >= 0) guard.add(arg.clone(null));
        }
        Type[] args = Type.getArgumentTypes(((MethodInsnNode) compile).desc);
        if (args.length == 8) pack(m, guard);
        else if (args.length != 5) throw new IllegalArgumentException("Unexpected cube draw " + ((MethodInsnNode) compile).desc);
        guard.add(new MethodInsnNode(Opcodes.INVOKESTATIC, SCOPE, "draw", "(" + OBJ.repeat(4) + "III)Z", false));
        guard.add(new JumpInsnNode(Opcodes.IFNE, skip.label));
        m.instructions.insert(skip, guard);
    }

    /** Turns red, green, blue and alpha floats on the stack into one ARGB int. */
    private static void pack(MethodNode m, InsnList code) {
        int first = m.maxLocals;
        m.maxLocals += 4;
        // Stored alpha first, so the locals hold red, green, blue, alpha from first on.
        for (int i = 3; i >= 0; i--) code.add(new VarInsnNode(Opcodes.FSTORE, first + i));
        int[] shifts = { 16, 8, 0, 24 };
        for (int i = 0; i < 4; i++) {
            code.add(new VarInsnNode(Opcodes.FLOAD, first + i));
            code.add(new LdcInsnNode(255F));
            code.add(new InsnNode(Opcodes.FMUL));
            code.add(new InsnNode(Opcodes.F2I));
            code.add(new IntInsnNode(Opcodes.SIPUSH, 255));
            code.add(new InsnNode(Opcodes.IAND));
            if (shifts[i] != 0) {
                code.add(new IntInsnNode(Opcodes.BIPUSH, shifts[i]));
                code.add(new InsnNode(Opcodes.ISHL));
            }
            if (i > 0) code.add(new InsnNode(Opcodes.IOR));
        }
    }

    /** Reserves a local and declares it, as an Object, in every expanded frame. */
    private static int newObjectLocal(MethodNode m) {
        int slot = m.maxLocals++;
        for (AbstractInsnNode insn : m.instructions) {
            if (!(insn instanceof FrameNode f)) continue;
            int size = f.local.size();
            for (Object v : f.local) if (Opcodes.LONG.equals(v) || Opcodes.DOUBLE.equals(v)) size++;
            while (size < slot) { f.local.add(Opcodes.TOP); size++; }
            f.local.add("java/lang/Object");
        }
        return slot;
    }

    /** Patches the target classes on each retransformation while registered. */
    private final class Transformer implements ClassFileTransformer {
        private volatile Set<Class<?>> targets = Set.of();
        private final Set<String> patched = Collections.synchronizedSet(new HashSet<>());
        private volatile Throwable failure;

        @Override public byte[] transform(ClassLoader from, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (redefined == null || !targets.contains(redefined)) return null;
            try {
                byte[] out = SkinLayerHooks.this.transform(className, bytes);
                if (out != null) patched.add(className);
                return out;
            } catch (RuntimeException | LinkageError refused) {
                failure = refused;
                return null;
            }
        }
    }
}
