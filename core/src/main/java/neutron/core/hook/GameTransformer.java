/*
 * Installs the 1.8.9 client's hook sites: calls from the game's methods into Bridge.handler (or
 * into Bridge's static entry points), one or more insertion points for each Bridge.Handler method.
 * The sites are the table legacy189-hooks.tsv shipped beside this class, written with MCP names and
 * translated through Mappings. A ClassFileTransformer rewrites the method bodies of the target
 * classes (install loads those the game has not loaded yet, so each site is in place and counted
 * before the modules ask; loaded ones are retransformed, others rewritten as they load); restore
 * removes it and retransforms the same classes back to the game's own bytes.
 *
 * Table columns (tab separated): handler method (or Bridge.NAME for a static entry point), kind,
 * owner class ($HUD for the HUD class, or OWNER#METHOD+new for the anonymous class made in that
 * method), method, target, arguments, flags. Kinds: HEAD and TAIL call the handler at the start
 * and before each return; RETURN filters the returned value; CANCEL returns at once (the return
 * type's zero) when the handler says true; PARAMn filters parameter n at the start. Around a call
 * to the target (owner.name(desc)[@occurrence], a leading * matches any owner): BEFORE and AFTER
 * call the handler, AFTER filtering the call's result; ARGn filters the call's argument n; SKIP
 * leaves the call out when the handler says true (pushing the zero of its result); AROUND runs the
 * Runnable the handler returns after the call; ARGS replaces the call's arguments listed in the
 * kind (ARGS1.2) with the int[] the handler returns. FIELD filters each read of the target field
 * (owner.name:desc) and LDC each load of the float constant. Arguments: this, pN (parameter), v
 * (the filtered value), r and cN (the target call's receiver and arguments), f:NAME:DESC (a field
 * of this), l:TYPE (around a call: the local of that class the method last stored before it, such
 * as a loop's entry), int:, float:, bool:, str:, null, pct:pN (an int parameter / 100), arr:cA+cB (an int
 * array). Flags: req (install fails without it), vanilla (left out with OptiFine), iftrue (AFTER
 * only when the call returned true), keep (CANCEL and SKIP act when the handler says false).
 * Every site catches a failing handler and reports it to onHookError; the game then goes on with
 * its own value, as without the hook. A site inside an expression first moves the operand stack
 * below it into locals (a caught exception empties the stack) and puts it back afterwards.
 */
package neutron.core.hook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import neutron.bridge.Bridge;
import neutron.core.mapping.Mappings;
import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.AnalyzerAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.IntInsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TryCatchBlockNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.UnresolvedSymbolException;

/** The 1.8.9 hook sites, installed and restored through Instrumentation. */
public final class GameTransformer {
    private static final String BRIDGE = "neutron/bridge/Bridge";
    private static final String HANDLER = "neutron/bridge/Bridge$Handler";
    private static final Type OBJECT = Type.getType(Object.class);

    /** Optional sites the start asks about by name. */
    public enum Hook {
        MULTIPLAYER_ACTION("multiplayerSettingsClick"),
        MOUSE_EVENT("Bridge.keyboardEvent#mouse"),
        CENTERED_CLICK("themeClick");

        final String site;

        Hook(String site) {
            this.site = site;
        }
    }

    /** One row of the table, resolved to runtime names. */
    private static final class Site {
        String handler;
        String id;
        String kind;
        String owner;
        String mcpOwner;
        String method;
        String desc;
        String target;
        String targetOwner;
        String targetName;
        String targetDesc;
        boolean anyOwner;
        int occurrence = -1;
        String[] args;
        boolean required;
        boolean ifTrue;
        boolean keep;
        Method bridge;
    }

    private final ClassLoader loader;
    private final Mappings mappings;
    private final Consumer<String> log;
    private final Map<String, List<Site>> byClass = new ConcurrentHashMap<>();
    private final List<Site> sites = new ArrayList<>();
    private final Map<String, String[]> anonymous = new HashMap<>();
    /** The handler methods whose sites attached, per rewritten class. */
    private final Map<String, Set<String>> attached = new ConcurrentHashMap<>();
    private final Set<String> requiredOnly = ConcurrentHashMap.newKeySet();
    /** Classes rewritten so far (runtime names); restore gives them their own bytes back. */
    private final Set<String> rewritten = ConcurrentHashMap.newKeySet();
    private volatile ClassFileTransformer transformer;

    /**
     * Reads the table and resolves every site for the running client; hud is the class drawing
     * the HUD. Without vanillaRender (OptiFine present) the sites flagged vanilla are left out. A
     * site whose names do not resolve is left out (logged); a required one fails install.
     */
    public GameTransformer(Class<?> mcClass, Class<?> hud, Mappings mappings, Consumer<String> log,
                           boolean vanillaRender) {
        this.loader = mcClass.getClassLoader();
        this.mappings = mappings;
        this.log = log;
        List<String> unresolved = new ArrayList<>();
        try (InputStream in = GameTransformer.class.getResourceAsStream("legacy189-hooks.tsv");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            int row = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] c = line.split("\t");
                Site site = new Site();
                site.handler = c[0];
                site.id = c[0] + "#" + row++;
                site.kind = c[1];
                site.args = c[5].equals("-") ? new String[0] : c[5].split(",");
                site.required = c[6].contains("req");
                site.ifTrue = c[6].contains("iftrue");
                site.keep = c[6].contains("keep");
                if (c[6].contains("vanilla") && !vanillaRender) {
                    continue;
                }
                try {
                    site.mcpOwner = c[2].equals("$HUD") ? "net/minecraft/client/gui/GuiIngame" : c[2];
                    resolve(site, c[2].equals("$HUD") ? hud.getName().replace('.', '/') : c[2], c[3], c[4]);
                    sites.add(site);
                } catch (UnresolvedSymbolException | NoSuchMethodException missing) {
                    if (site.required) {
                        throw new IllegalStateException("Required hook " + site.handler + " cannot resolve", missing);
                    }
                    unresolved.add(site.handler);
                }
            }
        } catch (IOException | NullPointerException missing) {
            throw new IllegalStateException("legacy189-hooks.tsv is missing", missing);
        }
        if (!unresolved.isEmpty()) {
            log.accept("hooks left out (names not in this game): " + unresolved);
        }
    }

    private void resolve(Site site, String owner, String method, String target) throws NoSuchMethodException {
        int paren = method.indexOf('(');
        String name = method.substring(0, paren);
        String desc = method.substring(paren);
        if (owner.contains("+new")) {
            String[] outer = owner.replace("+new", "").split("#");
            String outerOwner = mappings.className(outer[0]);
            int p = outer[1].indexOf('(');
            String outerDesc = outer[1].substring(p);
            anonymous.put(outerOwner, new String[] {mappings.method(outer[0], outer[1].substring(0, p), outerDesc),
                mappings.descriptor(outerDesc), site.id});
            byClass.computeIfAbsent(outerOwner, key -> new ArrayList<>());
            site.owner = null;
        } else {
            site.owner = owner.startsWith("net/minecraft/") ? mappings.className(owner) : owner;
        }
        site.method = site.mcpOwner.startsWith("net/minecraft/") && !owner.contains("+new") && !name.equals("<init>")
                ? mappings.method(site.mcpOwner, name, desc) : name;
        site.desc = mappings.descriptor(desc);
        if (!target.equals("-")) {
            String spec = target;
            site.anyOwner = spec.startsWith("*");
            spec = site.anyOwner ? spec.substring(1) : spec;
            int at = spec.lastIndexOf('@');
            if (at > 0) {
                site.occurrence = Integer.parseInt(spec.substring(at + 1));
                spec = spec.substring(0, at);
            }
            site.target = spec;
        }
        if (site.target != null && !site.kind.equals("LDC")) {
            String spec = site.target;
            int dot = spec.lastIndexOf('.', spec.indexOf(site.kind.equals("FIELD") ? ':' : '('));
            String targetOwner = spec.substring(0, dot);
            String rest = spec.substring(dot + 1);
            site.targetOwner = mappings.className(targetOwner);
            if (site.kind.equals("FIELD")) {
                String[] field = rest.split(":");
                site.targetName = mappings.field(targetOwner, field[0]);
                site.targetDesc = mappings.descriptor(field[1]);
            } else {
                int tp = rest.indexOf('(');
                site.targetName = rest.startsWith("<init>") ? "<init>"
                        : mappings.method(targetOwner, rest.substring(0, tp), rest.substring(tp));
                site.targetDesc = mappings.descriptor(rest.substring(tp));
            }
        }
        if (site.handler.startsWith("Bridge.")) {
            String entry = site.handler.substring(7).replaceAll("#.*", "");
            for (Method candidate : Bridge.class.getDeclaredMethods()) {
                if (candidate.getName().equals(entry)) {
                    site.bridge = candidate;
                }
            }
        } else {
            for (Method candidate : Bridge.Handler.class.getMethods()) {
                if (candidate.getName().equals(site.handler)) {
                    site.bridge = candidate;
                }
            }
        }
        if (site.bridge == null) {
            throw new NoSuchMethodException(site.handler);
        }
        if (site.owner != null) {
            byClass.computeIfAbsent(site.owner, key -> new ArrayList<>()).add(site);
        }
    }

    /**
     * Rewrites the target classes: registers the transformer and retransforms the loaded ones. A
     * class that fails with all its sites is tried again with its required sites only. Throws when
     * a required site did not attach.
     */
    public void install(Instrumentation inst) throws Exception {
        ClassFileTransformer created = new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (name == null || !byClass.containsKey(name)) {
                    return null;
                }
                try {
                    byte[] result = rewrite(name, bytes);
                    if (result != null) {
                        rewritten.add(name);
                    }
                    return result;
                } catch (Throwable failure) {
                    log.accept("hook rewrite of " + name + " failed: " + failure);
                    if (requiredOnly.add(name)) {
                        attached.remove(name);
                        log.accept("trying the required hooks in " + name + " only");
                        return transform(classLoader, name, redefined, domain, bytes);
                    }
                    return null;
                }
            }
        };
        transformer = created;
        inst.addTransformer(created, true);
        retransformLoaded(inst);
        retransformLoaded(inst);
        List<String> missing = new ArrayList<>();
        Set<String> absent = new LinkedHashSet<>();
        for (Site site : sites) {
            if (!attached(site.id)) {
                if (site.required) {
                    missing.add(site.handler);
                }
                absent.add(site.handler + (site.target == null ? "" : " at " + site.target));
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Required hooks did not attach: " + missing);
        }
        log.accept("hooks installed" + (absent.isEmpty() ? "" : "; not attached: " + absent));
    }

    /**
     * Loads the target classes the game has not loaded yet (rewritten as they load) and
     * retransforms every other loaded one (including anonymous targets found meanwhile).
     */
    private void retransformLoaded(Instrumentation inst) throws Exception {
        for (String name : new ArrayList<>(byClass.keySet())) {
            try {
                Class.forName(name.replace('/', '.'), false, loader);
            } catch (ClassNotFoundException | LinkageError absent) {
                // the game lacks it; its sites stay out
            }
        }
        for (Class<?> type : inst.getAllLoadedClasses()) {
            String name = type.getName().replace('.', '/');
            if (!byClass.containsKey(name) || rewritten.contains(name) || !inst.isModifiableClass(type)) {
                continue;
            }
            try {
                inst.retransformClasses(type);
            } catch (Throwable rejected) {
                attached.remove(name);
                requiredOnly.add(name);
                log.accept("hooks in " + name + " rejected (" + rejected + "), trying the required ones only");
                inst.retransformClasses(type);
            }
        }
    }

    /** Removes the transformer and gives every rewritten class its own bytes back. */
    public void restore(Instrumentation inst) throws Exception {
        ClassFileTransformer current = transformer;
        if (current == null) {
            return;
        }
        inst.removeTransformer(current);
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> type : inst.getAllLoadedClasses()) {
            if (rewritten.contains(type.getName().replace('.', '/'))) {
                classes.add(type);
            }
        }
        if (!classes.isEmpty()) {
            inst.retransformClasses(classes.toArray(new Class<?>[0]));
        }
        rewritten.clear();
        attached.clear();
        transformer = null;
    }

    /** True when the optional site hook attached. */
    public boolean has(Hook hook) {
        return attached(hook.site);
    }

    /** True when a site for the handler method (or the site of that id) attached. */
    public boolean attached(String handlerMethod) {
        for (Set<String> handlers : attached.values()) {
            if (handlers.contains(handlerMethod)) {
                return true;
            }
        }
        return false;
    }

    private byte[] rewrite(String name, byte[] bytes) {
        ClassNode node = new ClassNode();
        ClassWriter framed = writer();
        new ClassReader(bytes).accept(framed, 0);
        new ClassReader(framed.toByteArray()).accept(node, ClassReader.EXPAND_FRAMES);
        String[] outer = anonymous.get(name);
        if (outer != null) {
            findAnonymous(node, outer);
        }
        List<Site> classSites = byClass.getOrDefault(name, List.of());
        Set<String> done = new LinkedHashSet<>();
        for (MethodNode method : node.methods) {
            Map<AbstractInsnNode, List<Object>> stacks = null;
            for (Site site : classSites) {
                if (site.method.equals(method.name) && site.desc.equals(method.desc)
                        && (site.required || !requiredOnly.contains(name))) {
                    stacks = stacks == null ? stacks(node.name, method) : stacks;
                    if (apply(node, method, site, stacks)) {
                        done.add(site.id);
                        done.add(site.handler + (site.handler.equals("Bridge.keyboardEvent")
                                && site.args.length > 0 && site.args[0].equals("bool:true") ? "#mouse" : ""));
                    }
                }
            }
        }
        if (done.isEmpty()) {
            return null;
        }
        ClassWriter writer = writer();
        node.accept(writer);
        byte[] result = writer.toByteArray();
        attached.put(name, done);
        return result;
    }

    private ClassWriter writer() {
        return new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return commonSuperClass(a, b);
            }
        };
    }

    /** The operand stack before each instruction (AnalyzerAdapter's types; none in dead code). */
    private static Map<AbstractInsnNode, List<Object>> stacks(String owner, MethodNode method) {
        Map<AbstractInsnNode, List<Object>> stacks = new HashMap<>();
        AnalyzerAdapter analyzer = new AnalyzerAdapter(owner, method.access, method.name, method.desc, null);
        for (AbstractInsnNode insn : method.instructions) {
            if (analyzer.stack != null) {
                stacks.put(insn, new ArrayList<>(analyzer.stack));
            }
            insn.accept(analyzer);
        }
        return stacks;
    }

    /** The anonymous class made in the outer method becomes the target of the site waiting for it. */
    private void findAnonymous(ClassNode node, String[] outer) {
        for (MethodNode method : node.methods) {
            if (!method.name.equals(outer[0]) || !method.desc.equals(outer[1])) {
                continue;
            }
            for (AbstractInsnNode insn : method.instructions) {
                if (insn.getOpcode() == Opcodes.NEW && ((TypeInsnNode) insn).desc.startsWith(node.name + "$")) {
                    String inner = ((TypeInsnNode) insn).desc;
                    for (Site site : sites) {
                        if (site.id.equals(outer[2])) {
                            site.owner = inner;
                            List<Site> innerSites = byClass.computeIfAbsent(inner, key -> new ArrayList<>());
                            if (!innerSites.contains(site)) {
                                innerSites.add(site);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    private String commonSuperClass(String a, String b) {
        try {
            Class<?> first = Class.forName(a.replace('/', '.'), false, loader);
            Class<?> second = Class.forName(b.replace('/', '.'), false, loader);
            if (first.isAssignableFrom(second)) {
                return a;
            }
            if (second.isAssignableFrom(first)) {
                return b;
            }
            if (first.isInterface() || second.isInterface()) {
                return "java/lang/Object";
            }
            do {
                first = first.getSuperclass();
            } while (!first.isAssignableFrom(second));
            return first.getName().replace('.', '/');
        } catch (ClassNotFoundException | LinkageError unknown) {
            return "java/lang/Object";
        }
    }

    // ---- Applying one site -----------------------------------------------------------------

    /** The values a site's arguments are read from, as locals. */
    private static final class Frame {
        int value = -1;
        Type valueType;
        int receiver = -1;
        Type receiverType;
        int[] callArgs = new int[0];
        Type[] callTypes = new Type[0];
        /** Around a call: the call, and the method's stacks (for l: arguments). */
        AbstractInsnNode at;
        Map<AbstractInsnNode, List<Object>> stacks = Map.of();
    }

    private boolean apply(ClassNode owner, MethodNode method, Site site, Map<AbstractInsnNode, List<Object>> stacks) {
        String kind = site.kind;
        boolean any = false;
        if (kind.equals("HEAD") || kind.equals("CANCEL") || kind.startsWith("PARAM")) {
            InsnList code = new InsnList();
            Frame frame = new Frame();
            if (kind.startsWith("PARAM")) {
                int index = Integer.parseInt(kind.substring(5));
                frame.value = parameterSlot(method, index);
                frame.valueType = Type.getArgumentTypes(method.desc)[index];
            }
            statement(owner, method, site, frame, code);
            method.instructions.insert(code);
            return true;
        }
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            int op = insn.getOpcode();
            if ((kind.equals("TAIL") || kind.equals("RETURN")) && op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                InsnList code = new InsnList();
                Frame frame = new Frame();
                Type returns = Type.getReturnType(method.desc);
                if (returns.getSort() != Type.VOID) {
                    frame.value = newLocal(method, returns);
                    frame.valueType = returns;
                    code.add(new VarInsnNode(returns.getOpcode(Opcodes.ISTORE), frame.value));
                }
                statement(owner, method, site, frame, code);
                if (frame.value >= 0) {
                    code.add(new VarInsnNode(returns.getOpcode(Opcodes.ILOAD), frame.value));
                }
                method.instructions.insertBefore(insn, code);
                any = true;
            }
        }
        int seen = 0;
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (kind.equals("FIELD") && insn instanceof FieldInsnNode f
                    && (f.getOpcode() == Opcodes.GETFIELD || f.getOpcode() == Opcodes.GETSTATIC)
                    && f.name.equals(site.targetName) && f.desc.equals(site.targetDesc)
                    && (site.anyOwner || f.owner.equals(site.targetOwner)) && matches(site, seen++)) {
                method.instructions.insert(insn, filterTop(owner, method, site, Type.getType(f.desc),
                        below(stacks.get(insn), f.getOpcode() == Opcodes.GETFIELD ? 1 : 0)));
                any = true;
            } else if (kind.equals("LDC") && insn instanceof LdcInsnNode l && l.cst instanceof Float value
                    && value == Float.parseFloat(site.target) && matches(site, seen++)) {
                method.instructions.insert(insn, filterTop(owner, method, site, Type.FLOAT_TYPE,
                        below(stacks.get(insn), 0)));
                any = true;
            } else if (insn instanceof MethodInsnNode call && call.name.equals(site.targetName)
                    && call.desc.equals(site.targetDesc) && (site.anyOwner || call.owner.equals(site.targetOwner))
                    && !kind.equals("FIELD") && !kind.equals("LDC") && matches(site, seen++)) {
                around(owner, method, site, call, stacks);
                any = true;
            }
        }
        return any;
    }

    private static boolean matches(Site site, int index) {
        return site.occurrence < 0 || site.occurrence == index;
    }

    /** The stack without its top entries (a long or double counts two); null when unknown. */
    private static List<Object> below(List<Object> stack, int entries) {
        return stack == null || stack.size() < entries ? null : stack.subList(0, stack.size() - entries);
    }

    /** Filters the value on top of the stack (a field read or a constant). */
    private InsnList filterTop(ClassNode owner, MethodNode method, Site site, Type type, List<Object> below) {
        InsnList code = new InsnList();
        Frame frame = new Frame();
        frame.value = newLocal(method, type);
        frame.valueType = type;
        code.add(new VarInsnNode(type.getOpcode(Opcodes.ISTORE), frame.value));
        guarded(owner, method, site, frame, code, null, below);
        code.add(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), frame.value));
        return code;
    }

    /** A site around a call: its receiver and arguments go to locals, then the kind's code. */
    private void around(ClassNode owner, MethodNode method, Site site, MethodInsnNode call,
                        Map<AbstractInsnNode, List<Object>> stacks) {
        InsnList before = new InsnList();
        Frame frame = new Frame();
        List<Object> stack = stacks.get(call);
        frame.at = call;
        frame.stacks = stacks;
        boolean constructor = call.name.equals("<init>");
        frame.callTypes = Type.getArgumentTypes(call.desc);
        frame.callArgs = new int[frame.callTypes.length];
        // Before the call its receiver and arguments are in locals; after it a constructor's two
        // copies of the new object are gone too (the one left is the value).
        List<Object> below = below(stack, (Type.getArgumentsAndReturnSizes(call.desc) >> 2) - 1
                + (call.getOpcode() == Opcodes.INVOKESTATIC || constructor ? 0 : 1));
        List<Object> belowAfter = constructor ? below(below, 2) : below;
        for (int i = frame.callTypes.length - 1; i >= 0; i--) {
            frame.callArgs[i] = newLocal(method, frame.callTypes[i]);
            before.add(new VarInsnNode(frame.callTypes[i].getOpcode(Opcodes.ISTORE), frame.callArgs[i]));
        }
        if (call.getOpcode() != Opcodes.INVOKESTATIC && !constructor) {
            frame.receiverType = Type.getObjectType(call.owner);
            frame.receiver = newLocal(method, OBJECT);
            before.add(new VarInsnNode(Opcodes.ASTORE, frame.receiver));
        }
        Type result = Type.getReturnType(call.desc);
        InsnList reload = new InsnList();
        if (frame.receiver >= 0) {
            reload.add(new VarInsnNode(Opcodes.ALOAD, frame.receiver));
            reload.add(new TypeInsnNode(Opcodes.CHECKCAST, call.owner));
        }
        for (int i = 0; i < frame.callArgs.length; i++) {
            reload.add(new VarInsnNode(frame.callTypes[i].getOpcode(Opcodes.ILOAD), frame.callArgs[i]));
        }
        InsnList after = new InsnList();
        String kind = site.kind;
        switch (kind.replaceAll("\\d.*", "")) {
            case "BEFORE" -> {
                guarded(owner, method, site, frame, before, null, below);
                before.add(reload);
            }
            case "ARG" -> {
                int index = Integer.parseInt(kind.substring(3));
                frame.value = frame.callArgs[index];
                frame.valueType = frame.callTypes[index];
                guarded(owner, method, site, frame, before, null, below);
                before.add(reload);
            }
            case "ARGS" -> {
                int array = newLocal(method, OBJECT);
                before.add(new InsnNode(Opcodes.ACONST_NULL));
                before.add(new VarInsnNode(Opcodes.ASTORE, array));
                guarded(owner, method, site, frame, before, array, below);
                LabelNode keep = new LabelNode();
                before.add(new VarInsnNode(Opcodes.ALOAD, array));
                before.add(new JumpInsnNode(Opcodes.IFNULL, keep));
                String[] indices = kind.substring(4).split("\\.");
                for (int i = 0; i < indices.length; i++) {
                    before.add(new VarInsnNode(Opcodes.ALOAD, array));
                    before.add(new TypeInsnNode(Opcodes.CHECKCAST, "[I"));
                    before.add(new IntInsnNode(Opcodes.BIPUSH, i));
                    before.add(new InsnNode(Opcodes.IALOAD));
                    before.add(new VarInsnNode(Opcodes.ISTORE, frame.callArgs[Integer.parseInt(indices[i])]));
                }
                before.add(keep);
                before.add(reload);
            }
            case "SKIP" -> {
                int flag = newLocal(method, Type.INT_TYPE);
                before.add(new InsnNode(site.keep ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                before.add(new VarInsnNode(Opcodes.ISTORE, flag));
                guarded(owner, method, site, frame, before, flag, below);
                LabelNode run = new LabelNode();
                LabelNode end = new LabelNode();
                before.add(new VarInsnNode(Opcodes.ILOAD, flag));
                before.add(new JumpInsnNode(site.keep ? Opcodes.IFNE : Opcodes.IFEQ, run));
                if (constructor) {
                    throw new IllegalArgumentException("SKIP cannot leave out a constructor call");
                }
                if (result.getSort() != Type.VOID) {
                    before.add(zero(result));
                }
                before.add(new JumpInsnNode(Opcodes.GOTO, end));
                before.add(run);
                before.add(reload);
                after.add(end);
            }
            case "AROUND" -> {
                int task = newLocal(method, OBJECT);
                before.add(new InsnNode(Opcodes.ACONST_NULL));
                before.add(new VarInsnNode(Opcodes.ASTORE, task));
                guarded(owner, method, site, frame, before, task, below);
                before.add(reload);
                LabelNode none = new LabelNode();
                InsnList run = new InsnList();
                run.add(new VarInsnNode(Opcodes.ALOAD, task));
                run.add(new JumpInsnNode(Opcodes.IFNULL, none));
                run.add(new VarInsnNode(Opcodes.ALOAD, task));
                run.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Runnable"));
                run.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/lang/Runnable", "run", "()V", true));
                run.add(none);
                guarded(method, after, run, result.getSort() == Type.VOID ? belowAfter : null);
            }
            case "AFTER" -> {
                before.add(reload);
                Type value = constructor ? Type.getObjectType(call.owner) : result;
                if (value.getSort() != Type.VOID) {
                    frame.value = newLocal(method, value);
                    frame.valueType = value;
                    after.add(new VarInsnNode(value.getOpcode(Opcodes.ISTORE), frame.value));
                }
                LabelNode skip = new LabelNode();
                if (site.ifTrue) {
                    after.add(new VarInsnNode(Opcodes.ILOAD, frame.value));
                    after.add(new JumpInsnNode(Opcodes.IFEQ, skip));
                }
                guarded(owner, method, site, frame, after, null, belowAfter);
                after.add(skip);
                if (frame.value >= 0) {
                    after.add(new VarInsnNode(value.getOpcode(Opcodes.ILOAD), frame.value));
                }
            }
            default -> throw new IllegalArgumentException("Unknown hook kind " + kind);
        }
        method.instructions.insertBefore(call, before);
        method.instructions.insert(call, after);
    }

    /** A statement-level site: the guarded handler call; CANCEL then returns when the handler said so. */
    private void statement(ClassNode owner, MethodNode method, Site site, Frame frame, InsnList code) {
        boolean cancel = site.kind.equals("CANCEL");
        int flag = -1;
        if (cancel) {
            flag = newLocal(method, Type.INT_TYPE);
            code.add(new InsnNode(site.keep ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
            code.add(new VarInsnNode(Opcodes.ISTORE, flag));
        }
        guarded(owner, method, site, frame, code, cancel ? flag : null, List.of());
        if (cancel) {
            LabelNode go = new LabelNode();
            code.add(new VarInsnNode(Opcodes.ILOAD, flag));
            code.add(new JumpInsnNode(site.keep ? Opcodes.IFNE : Opcodes.IFEQ, go));
            Type returns = Type.getReturnType(method.desc);
            if (returns.getSort() != Type.VOID) {
                code.add(zero(returns));
            }
            code.add(new InsnNode(returns.getOpcode(Opcodes.IRETURN)));
            code.add(go);
        }
    }

    /**
     * The handler call inside a try block whose failure goes to onHookError, the value, flag, task
     * or array then keeping what it held. The stack below the site (null: unknown, the call is
     * left bare) waits in locals meanwhile, since a caught exception empties the operand stack.
     */
    private void guarded(ClassNode owner, MethodNode method, Site site, Frame frame, InsnList code, Integer into,
                         List<Object> below) {
        InsnList body = new InsnList();
        call(owner, method, site, frame, body, into);
        guarded(method, code, body, below);
    }

    /** Adds body to code inside that try block. */
    private static void guarded(MethodNode method, InsnList code, InsnList body, List<Object> below) {
        if (below == null) {
            code.add(body);
            return;
        }
        InsnList reload = new InsnList();
        for (int i = below.size() - 1; i >= 0; i--) {
            Object entry = below.get(i);
            if (Opcodes.TOP.equals(entry)) {
                continue;
            }
            Type type = Opcodes.INTEGER.equals(entry) ? Type.INT_TYPE : Opcodes.FLOAT.equals(entry) ? Type.FLOAT_TYPE
                    : Opcodes.LONG.equals(entry) ? Type.LONG_TYPE : Opcodes.DOUBLE.equals(entry) ? Type.DOUBLE_TYPE
                    : OBJECT;
            int slot = newLocal(method, type);
            code.add(new VarInsnNode(type.getOpcode(Opcodes.ISTORE), slot));
            reload.insert(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), slot));
        }
        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        LabelNode failed = new LabelNode();
        LabelNode done = new LabelNode();
        code.add(start);
        code.add(body);
        code.add(end);
        code.add(new JumpInsnNode(Opcodes.GOTO, done));
        code.add(failed);
        int error = newLocal(method, OBJECT);
        code.add(new VarInsnNode(Opcodes.ASTORE, error));
        code.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "handler", "L" + HANDLER + ";"));
        code.add(new JumpInsnNode(Opcodes.IFNULL, done));
        code.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "handler", "L" + HANDLER + ";"));
        code.add(new VarInsnNode(Opcodes.ALOAD, error));
        code.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, HANDLER, "onHookError", "(Ljava/lang/Throwable;)V", true));
        code.add(done);
        code.add(reload);
        method.tryCatchBlocks.add(0, new TryCatchBlockNode(start, end, failed, "java/lang/Throwable"));
    }

    /**
     * Calls the handler (or the static entry point) with the site's arguments. The result goes to
     * the frame's value (a filter), to the local into (a flag, task or array), or is dropped.
     * Without a handler nothing happens and the value stays as it was.
     */
    private void call(ClassNode owner, MethodNode method, Site site, Frame frame, InsnList code, Integer into) {
        Method target = site.bridge;
        Type[] params = Type.getArgumentTypes(target);
        Type returns = Type.getReturnType(target);
        LabelNode skip = new LabelNode();
        boolean entry = site.handler.startsWith("Bridge.");
        if (!entry) {
            code.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "handler", "L" + HANDLER + ";"));
            code.add(new JumpInsnNode(Opcodes.IFNULL, skip));
            code.add(new FieldInsnNode(Opcodes.GETSTATIC, BRIDGE, "handler", "L" + HANDLER + ";"));
        }
        for (int i = 0; i < params.length; i++) {
            Type source = load(owner, method, frame, site, site.args[i], code);
            convert(source, params[i], code);
        }
        if (entry) {
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGE, target.getName(),
                    Type.getMethodDescriptor(target), false));
        } else {
            code.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, HANDLER, target.getName(),
                    Type.getMethodDescriptor(target), true));
        }
        if (returns.getSort() != Type.VOID) {
            if (into != null) {
                code.add(new VarInsnNode(returns.getOpcode(Opcodes.ISTORE), into));
            } else if (frame.value >= 0 && !site.kind.equals("TAIL")) {
                convert(returns, frame.valueType, code);
                code.add(new VarInsnNode(frame.valueType.getOpcode(Opcodes.ISTORE), frame.value));
            } else {
                code.add(new InsnNode(returns.getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
            }
        }
        code.add(skip);
    }

    /** Pushes one argument; returns its type. */
    private Type load(ClassNode owner, MethodNode method, Frame frame, Site site, String token, InsnList code) {
        Type[] params = Type.getArgumentTypes(method.desc);
        if (token.equals("this")) {
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            return Type.getObjectType(owner.name);
        }
        if (token.equals("v")) {
            code.add(new VarInsnNode(frame.valueType.getOpcode(Opcodes.ILOAD), frame.value));
            return frame.valueType;
        }
        if (token.equals("r")) {
            code.add(new VarInsnNode(Opcodes.ALOAD, frame.receiver));
            return OBJECT;
        }
        if (token.equals("null")) {
            code.add(new InsnNode(Opcodes.ACONST_NULL));
            return OBJECT;
        }
        if (token.matches("p\\d+")) {
            int index = Integer.parseInt(token.substring(1));
            code.add(new VarInsnNode(params[index].getOpcode(Opcodes.ILOAD), parameterSlot(method, index)));
            return params[index];
        }
        if (token.matches("c\\d+")) {
            int index = Integer.parseInt(token.substring(1));
            code.add(new VarInsnNode(frame.callTypes[index].getOpcode(Opcodes.ILOAD), frame.callArgs[index]));
            return frame.callTypes[index];
        }
        String[] part = token.split(":", 2);
        switch (part[0]) {
            case "int" -> {
                code.add(new LdcInsnNode(Integer.parseInt(part[1])));
                return Type.INT_TYPE;
            }
            case "float" -> {
                code.add(new LdcInsnNode(Float.parseFloat(part[1])));
                return Type.FLOAT_TYPE;
            }
            case "bool" -> {
                code.add(new InsnNode(Boolean.parseBoolean(part[1]) ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                return Type.BOOLEAN_TYPE;
            }
            case "str" -> {
                code.add(new LdcInsnNode(part[1]));
                return Type.getType(String.class);
            }
            case "pct" -> {
                Type type = load(owner, method, frame, site, part[1], code);
                convert(type, Type.FLOAT_TYPE, code);
                code.add(new LdcInsnNode(100f));
                code.add(new InsnNode(Opcodes.FDIV));
                return Type.FLOAT_TYPE;
            }
            case "arr" -> {
                String[] items = part[1].split("\\+");
                code.add(new LdcInsnNode(items.length));
                code.add(new IntInsnNode(Opcodes.NEWARRAY, Opcodes.T_INT));
                for (int i = 0; i < items.length; i++) {
                    code.add(new InsnNode(Opcodes.DUP));
                    code.add(new LdcInsnNode(i));
                    convert(load(owner, method, frame, site, items[i], code), Type.INT_TYPE, code);
                    code.add(new InsnNode(Opcodes.IASTORE));
                }
                return Type.getType(int[].class);
            }
            case "l" -> {
                String type = mappings.className(part[1]);
                for (AbstractInsnNode at = frame.at; at != null; at = at.getPrevious()) {
                    List<Object> stack = frame.stacks.get(at);
                    if (at.getOpcode() == Opcodes.ASTORE && stack != null && !stack.isEmpty()
                            && type.equals(stack.get(stack.size() - 1))) {
                        code.add(new VarInsnNode(Opcodes.ALOAD, ((VarInsnNode) at).var));
                        return Type.getObjectType(type);
                    }
                }
                throw new IllegalArgumentException("No local of type " + part[1] + " before the site");
            }
            case "f" -> {
                String[] field = part[1].split(":");
                Type type = Type.getType(mappings.descriptor(field[1]));
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                code.add(new FieldInsnNode(Opcodes.GETFIELD, owner.name, mappings.field(site.mcpOwner, field[0]),
                        type.getDescriptor()));
                return type;
            }
            default -> throw new IllegalArgumentException("Unknown hook argument " + token);
        }
    }

    /** Converts the value on the stack from one type to another (boxing, unboxing, casts, int/float). */
    private void convert(Type from, Type to, InsnList code) {
        if (from.equals(to)) {
            return;
        }
        boolean fromRef = from.getSort() >= Type.ARRAY;
        boolean toRef = to.getSort() >= Type.ARRAY;
        if (fromRef && toRef) {
            if (!to.equals(OBJECT)) {
                code.add(new TypeInsnNode(Opcodes.CHECKCAST, to.getInternalName()));
            }
        } else if (!fromRef && toRef) {
            Type boxed = boxed(from);
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, boxed.getInternalName(), "valueOf",
                    "(" + from.getDescriptor() + ")" + boxed.getDescriptor(), false));
        } else if (fromRef) {
            Type boxed = boxed(to);
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, boxed.getInternalName()));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, boxed.getInternalName(), to.getClassName() + "Value",
                    "()" + to.getDescriptor(), false));
        } else {
            int a = stackSort(from);
            int b = stackSort(to);
            int[][] ops = {
                {0, Opcodes.I2L, Opcodes.I2F, Opcodes.I2D},
                {Opcodes.L2I, 0, Opcodes.L2F, Opcodes.L2D},
                {Opcodes.F2I, Opcodes.F2L, 0, Opcodes.F2D},
                {Opcodes.D2I, Opcodes.D2L, Opcodes.D2F, 0}};
            if (ops[a][b] != 0) {
                code.add(new InsnNode(ops[a][b]));
            }
        }
    }

    private static int stackSort(Type type) {
        return switch (type.getSort()) {
            case Type.LONG -> 1;
            case Type.FLOAT -> 2;
            case Type.DOUBLE -> 3;
            default -> 0;
        };
    }

    private static Type boxed(Type primitive) {
        return switch (primitive.getSort()) {
            case Type.BOOLEAN -> Type.getType(Boolean.class);
            case Type.CHAR -> Type.getType(Character.class);
            case Type.BYTE -> Type.getType(Byte.class);
            case Type.SHORT -> Type.getType(Short.class);
            case Type.LONG -> Type.getType(Long.class);
            case Type.FLOAT -> Type.getType(Float.class);
            case Type.DOUBLE -> Type.getType(Double.class);
            default -> Type.getType(Integer.class);
        };
    }

    private static AbstractInsnNode zero(Type type) {
        return new InsnNode(switch (type.getSort()) {
            case Type.LONG -> Opcodes.LCONST_0;
            case Type.FLOAT -> Opcodes.FCONST_0;
            case Type.DOUBLE -> Opcodes.DCONST_0;
            case Type.OBJECT, Type.ARRAY -> Opcodes.ACONST_NULL;
            default -> Opcodes.ICONST_0;
        });
    }

    private static int parameterSlot(MethodNode method, int index) {
        int slot = (method.access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
        Type[] params = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < index; i++) {
            slot += params[i].getSize();
        }
        return slot;
    }

    private static int newLocal(MethodNode method, Type type) {
        int slot = method.maxLocals;
        method.maxLocals += type.getSize();
        return slot;
    }
}
