/*
 * Rewrites selected methods of the Controls screen classes so that every read of the resolved
 * key-mapping array field goes through the relay's view method. The constructor resolves symbols
 * and target classes and locates or defines the relay class. install registers this transformer,
 * retransforms the targets, checks that each one was patched, and only then binds the view. close
 * undoes those steps in reverse: it unbinds, removes the transformer, and retransforms again to
 * bring back the unpatched code.
 */
package neutron.adapter.common.input;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassVisitor;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.spi.Host;
import neutron.spi.NameResolver;

final class ControlsReads implements ClassFileTransformer, AutoCloseable {
    static final String RELAY = "neutron/bridge/ControlsBridgeV1";
    static final String FIELD = "net/minecraft/client/Options#keyMappings";
    static final String VIEW = "([Ljava/lang/Object;)[Ljava/lang/Object;";
    private final ClassLoader loader;
    private final Instrumentation instrumentation;
    private final Class<?> arrayType;
    private final UnaryOperator<Object[]> view;
    private final Method bind;
    private final Method unbind;
    private final Map<String, Set<String>> targets = new LinkedHashMap<>();
    private final Class<?>[] classes;
    /**
     * A concurrent set, because the JVM can call transform on whichever thread loads or
     * retransforms a class.
     */
    private final Set<String> applied = ConcurrentHashMap.newKeySet();
    private final String options;
    private final String field;
    private final String descriptor;
    /**
     * The three flags record partial progress so close undoes only what install reached.
     */
    private boolean bound;
    private boolean installed;
    private boolean restoreNeeded;

    /**
     * Builds "owner#name+descriptor" symbols that vary by release. For "1.21.4" the controls path
     * is screens/options/controls/, the screen method is render(L…GuiGraphics;IIF)V and the lambda
     * is lambda$addFooter$0. "26.4" uses updateResetAllButton()V instead. The render prefix
     * deliberately ends without ";" so that ";IIF)V" completes it.
     */
    static List<String> methods(String release) {
        String gui = "net/minecraft/client/gui/";
        String controls = gui + ("1.20.1".equals(release)
                ? "screens/controls/"
                : "screens/options/controls/");
        String list = controls + "KeyBindsList";
        String screen = controls + "KeyBindsScreen";
        String render = release.startsWith("26.")
                ? "extractRenderState(L" + gui + "GuiGraphicsExtractor"
                : "render(L" + gui + "GuiGraphics";
        String callback = "1.20.1".equals(release) ? "init" : "addFooter";
        return List.of(
                list + "#<init>(L" + screen + ";Lnet/minecraft/client/Minecraft;)V",
                list + "$KeyEntry#refreshEntry()V",
                screen + "#" + (release.equals("26.4")
                ? "updateResetAllButton()V"
                : render + ";IIF)V"),
                screen + "#lambda$" + callback + "$0(L" + gui + "components/Button;)V");
    }

    ControlsReads(Host host, NameResolver names, UnaryOperator<Object[]> view) throws Exception {
        loader = host.clientClass().getClassLoader();
        instrumentation = host.instrumentation();
        this.view = view;
        options = names.owner(FIELD);
        field = names.memberName(FIELD);
        descriptor = names.descriptor(FIELD);
        // Turning the slashes of an array descriptor into dots gives the form Class.forName
        // accepts for array types.
        arrayType = Class.forName(descriptor.replace('/', '.'), false, loader);
        for (String symbol : methods(host.releaseId())) {
            targets.computeIfAbsent(names.owner(symbol), ignored -> new HashSet<>())
                    .add(names.memberName(symbol) + names.descriptor(symbol));
        }
        var resolved = new ArrayList<Class<?>>();
        for (String owner : targets.keySet()) {
            Class<?> type = Class.forName(owner.replace('/', '.'), false, loader);
            // An unmodifiable target fails construction before any transformer is registered.
            if (!instrumentation.isModifiableClass(type)) throw new IllegalStateException("Cannot transform " + owner);
            resolved.add(type);
        }
        classes = resolved.toArray(Class[]::new);
        Class<?> relay = relay(loader);
        bind = relay.getMethod("bind", Class.class, UnaryOperator.class);
        unbind = relay.getMethod("unbind", Class.class, UnaryOperator.class);
    }

    private static Class<?> relay(ClassLoader loader) throws Exception {
        Class<?> bridge = Class.forName("neutron.bridge.Bridge", false, loader);
        // Locking on the bridge class stops two callers from both missing the relay and defining
        // it twice. The bytes come from this adapter's resources and are defined in the bridge's
        // package, which is the package RELAY names.
        synchronized (bridge) {
            try {
                return Class.forName(RELAY.replace('/', '.'), false, bridge.getClassLoader());
            } catch (ClassNotFoundException absent) {
                try (InputStream bytes = ControlsReads.class
                        .getResourceAsStream("/" + RELAY + ".class")) {
                    if (bytes == null) throw new IOException("Missing " + RELAY);
                    return MethodHandles.privateLookupIn(bridge, MethodHandles.lookup())
                            .defineClass(bytes.readAllBytes());
                }
            }
        }
    }

    /**
     * restoreNeeded is set before retransformClasses, so a retransform that fails part way still
     * gets restored by close. The view is bound only after every target owner is confirmed
     * patched.
     */
    void install() throws Exception {
        instrumentation.addTransformer(this, true);
        installed = true;
        restoreNeeded = true;
        instrumentation.retransformClasses(classes);
        if (!applied.containsAll(targets.keySet())) {
            throw new IllegalStateException("Missing Controls reads: " + targets.keySet() + ", applied " + applied);
        }
        bind.invoke(null, arrayType, view);
        bound = true;
    }

    @Override
    public byte[] transform(ClassLoader definingLoader, String owner, Class<?> type, ProtectionDomain domain, byte[] bytes) {
        // Returning null leaves a class unchanged; this happens for other loaders and for
        // non-target classes.
        if (loader != definingLoader || owner == null || !targets.containsKey(owner)) return null;
        byte[] result = patch(bytes, targets.get(owner), options, field, descriptor);
        if (result != null) applied.add(owner);
        return result;
    }

    static byte[] patch(byte[] bytes, Set<String> methods, String owner, String field, String descriptor) {
        ClassReader reader = new ClassReader(bytes);
        // With flags 0, maxima and frames are copied, not recomputed. That holds because the
        // inserted call takes and returns one reference, and CHECKCAST restores the field's own
        // type.
        ClassWriter writer = new ClassWriter(reader, 0);
        Map<String, Integer> hits = new HashMap<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                MethodVisitor out = super.visitMethod(access, name, desc, sig, exceptions);
                String method = name + desc;
                if (!methods.contains(method)) return out;
                return new MethodVisitor(Opcodes.ASM9, out) {
                    @Override
                    public void visitFieldInsn(int op, String actualOwner, String actualField, String actualDesc) {
                        super.visitFieldInsn(op, actualOwner, actualField, actualDesc);
                        if (op == Opcodes.GETFIELD && owner.equals(actualOwner)
                                && field.equals(actualField) && descriptor.equals(actualDesc)) {
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, RELAY, "view", VIEW, false);
                            super.visitTypeInsn(Opcodes.CHECKCAST, descriptor);
                            hits.merge(method, 1, Integer::sum);
                        }
                    }
                };
            }
        }, 0);
        // The patch is all-or-nothing per class. Every target method must contain exactly one
        // matching read. A method with two reads, or one with none, makes this return null, and
        // install then reports the class as missing.
        return hits.keySet().equals(methods) && hits.values().stream().allMatch(count -> count == 1)
                ? writer.toByteArray() : null;
    }

    @Override
    public void close() throws Exception {
        if (bound) {
            unbind.invoke(null, arrayType, view);
            bound = false;
        }
        if (installed) {
            instrumentation.removeTransformer(this);
            installed = false;
        }
        if (restoreNeeded) {
            instrumentation.retransformClasses(classes);
            restoreNeeded = false;
        }
    }
}
