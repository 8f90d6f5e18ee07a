/*
 * The read hook behind render gamma overrides. While installed, every value an OptionInstance
 * hands out from get() passes through neutron.bridge.RenderGamma.read(option, value), which
 * answers the newest live override of that option object and the game's own value otherwise.
 * Options#save reports its start and each of its returns through RenderGamma.saving, so the reads
 * that save the options get the game's own values. The constructor resolves the two classes and
 * methods and checks that the game's class loader sees the bridge; install registers a
 * retransforming transformer that rewrites both methods, uninstall removes it and retransforms
 * again so the original code comes back. Both are idempotent.
 */
package neutron.adapter.common.binding;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.security.ProtectionDomain;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassVisitor;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.MethodVisitor;
import neutron.shaded.asm.Opcodes;
import neutron.spi.Host;
import neutron.spi.NameResolver;

/** Passes option value reads through RenderGamma while installed. */
final class GammaReadHook implements ClassFileTransformer {
    private static final String GET = "net/minecraft/client/OptionInstance#get()Ljava/lang/Object;";
    private static final String SAVE = "net/minecraft/client/Options#save()V";
    private static final String RELAY = "neutron/bridge/RenderGamma";

    private final Instrumentation instrumentation;
    private final Class<?> option, options;
    private final String owner;
    private final String method, save;
    private boolean installed;

    GammaReadHook(Host host, NameResolver names, MemberBindings bindings) {
        instrumentation = host.instrumentation();
        // Binding the getter proves the member exists; its runtime names select what is patched.
        bindings.bind(GET, MemberBindings.Kind.VIRTUAL);
        owner = names.owner(GET);
        method = names.memberName(GET) + names.descriptor(GET);
        option = bindings.type(GET.substring(0, GET.indexOf('#')));
        bindings.bind(SAVE, MemberBindings.Kind.VIRTUAL);
        save = names.memberName(SAVE) + names.descriptor(SAVE);
        options = bindings.type(SAVE.substring(0, SAVE.indexOf('#')));
        try {
            // The patched game code calls the relay, so the game's loader must resolve it.
            Class.forName(RELAY.replace('/', '.'), false, option.getClassLoader());
        } catch (ClassNotFoundException absent) {
            throw new IllegalStateException("Game cannot see " + RELAY, absent);
        }
        if (!instrumentation.isModifiableClass(option) || !instrumentation.isModifiableClass(options)) {
            throw new IllegalStateException("Cannot transform " + owner);
        }
    }

    synchronized void install() {
        if (installed) return;
        instrumentation.addTransformer(this, true);
        installed = true;
        retransform();
    }

    synchronized void uninstall() {
        if (!installed) return;
        instrumentation.removeTransformer(this);
        installed = false;
        retransform();
    }

    private void retransform() {
        try {
            instrumentation.retransformClasses(option, options);
        } catch (UnmodifiableClassException failure) {
            throw new IllegalStateException("Cannot transform " + owner, failure);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain,
            byte[] bytes) {
        // Returning null leaves every other class, and the option classes of another loader, as is.
        if (type != option && type != options) return null;
        ClassReader reader = new ClassReader(bytes);
        // Frames are copied: the inserted code leaves the stack as it found it at each return,
        // and needs one slot more at most.
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature,
                    String[] exceptions) {
                MethodVisitor out = super.visitMethod(access, name, desc, signature, exceptions);
                if (type == options) return save.equals(name + desc) ? saving(out) : out;
                if (!method.equals(name + desc)) return out;
                return new MethodVisitor(Opcodes.ASM9, out) {
                    @Override
                    public void visitInsn(int opcode) {
                        if (opcode == Opcodes.ARETURN) {
                            // value -> value, this -> this, value -> RenderGamma.read(this, value)
                            super.visitVarInsn(Opcodes.ALOAD, 0);
                            super.visitInsn(Opcodes.SWAP);
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, RELAY, "read",
                                    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false);
                        }
                        super.visitInsn(opcode);
                    }

                    @Override
                    public void visitMaxs(int maxStack, int maxLocals) {
                        super.visitMaxs(maxStack + 1, maxLocals);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }

    /** RenderGamma.saving(true) at entry of the save, saving(false) before each of its returns. */
    private static MethodVisitor saving(MethodVisitor out) {
        return new MethodVisitor(Opcodes.ASM9, out) {
            @Override
            public void visitCode() {
                super.visitCode();
                report(true);
            }

            @Override
            public void visitInsn(int opcode) {
                if (opcode == Opcodes.RETURN) report(false);
                super.visitInsn(opcode);
            }

            private void report(boolean active) {
                super.visitInsn(active ? Opcodes.ICONST_1 : Opcodes.ICONST_0);
                super.visitMethodInsn(Opcodes.INVOKESTATIC, RELAY, "saving", "(Z)V", false);
            }

            @Override
            public void visitMaxs(int maxStack, int maxLocals) {
                super.visitMaxs(maxStack + 1, maxLocals);
            }
        };
    }
}
