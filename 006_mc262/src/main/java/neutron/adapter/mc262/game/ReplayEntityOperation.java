/*
 * Finds, for replay playback on 26.2–26.4, how the client level ticks its entities, and makes an
 * EntityIteration that does it for one level. ClientLevel#tickEntities hands the level's ticking
 * entity list a consumer built there (this.field.forEach(entity -> ...)); the replay-entity-tick
 * hook skips that statement while playback holds the entities, and the iteration runs the same
 * statement when playback asks for it: the list read from that field, its forEach method, and the
 * method the consumer lambda implements applied to each entity. These are read from ClientLevel's
 * class file as the game's class loader supplies it, and bound through a private lookup in their
 * owners, once, on the first level. A tick without exactly one such statement, or whose consumer
 * captures anything but the level, gives no iteration, now and afterwards.
 */
package neutron.adapter.mc262.game;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.replay.play.EntityIteration;
import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.Handle;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.InvokeDynamicInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

/** Resolves the entity iteration of a client level. */
final class ReplayEntityOperation implements Function<Object, Optional<EntityIteration>> {
    private static final String LEVEL = "net/minecraft/client/multiplayer/ClientLevel";
    private static final String TICK = LEVEL + "#tickEntities()V";
    private static final String CONSUMER = "(Ljava/util/function/Consumer;)V";
    private static final String LAMBDAS = "java/lang/invoke/LambdaMetafactory";

    private final NameResolver names;
    private final ClassLoader loader;
    /** The statement's parts once resolved; null before, and for good after a failure. */
    private Operation operation;
    private boolean unavailable;

    /**
     * type is the level class, list reads the entity list from a level, forEach hands that list a
     * consumer, and tick is the lambda's method: (level, entity) when it captures the level, else
     * (entity).
     */
    private record Operation(Class<?> type, MethodHandle list, MethodHandle forEach,
            MethodHandle tick, boolean capturesLevel) {

        void run(Object level) {
            MethodHandle each = capturesLevel ? tick.bindTo(level) : tick;
            Consumer<Object> consumer = entity -> MemberBindings.call(each, entity);
            MemberBindings.call(forEach, MemberBindings.call(list, level), consumer);
        }
    }

    ReplayEntityOperation(NameResolver names, ClassLoader loader) {
        this.names = names;
        this.loader = loader;
    }

    @Override
    public Optional<EntityIteration> apply(Object level) {
        if (operation == null && !unavailable) {
            try {
                operation = resolve();
            } catch (IOException | ReflectiveOperationException | RuntimeException
                    | LinkageError failure) {
                unavailable = true;
            }
        }
        var resolved = operation;
        if (resolved == null || !resolved.type().isInstance(level)) return Optional.empty();
        return Optional.of(new EntityIteration() {
            @Override
            public boolean owns(Object current) {
                return current == level;
            }

            @Override
            public void run() {
                resolved.run(level);
            }
        });
    }

    private Operation resolve() throws IOException, ReflectiveOperationException {
        String owner = names.className(LEVEL);
        var node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(owner + ".class")) {
            if (in == null) throw new IOException("No class file for " + owner);
            new ClassReader(in).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
        String name = names.memberName(TICK), descriptor = names.descriptor(TICK);
        MethodNode tick = node.methods.stream()
                .filter(method -> method.name.equals(name) && method.desc.equals(descriptor))
                .findFirst().orElseThrow(() -> new NoSuchMethodException(TICK));
        Operation found = null;
        for (var insn : tick.instructions) {
            if (!(insn instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !call.desc.equals(CONSUMER)) continue;
            // Between the field read and the call: the loads the lambda captures and the
            // invokedynamic that builds it.
            int loads = 0;
            InvokeDynamicInsnNode lambda = null;
            var back = previous(call);
            for (; back instanceof VarInsnNode || back instanceof InvokeDynamicInsnNode;
                    back = previous(back)) {
                if (back instanceof InvokeDynamicInsnNode indy) {
                    if (lambda != null) throw new IllegalStateException("Two consumers in " + TICK);
                    lambda = indy;
                } else if (back.getOpcode() == Opcodes.ALOAD && ((VarInsnNode) back).var == 0) {
                    loads++;
                } else {
                    throw new IllegalStateException("Consumer captures a local in " + TICK);
                }
            }
            if (!(back instanceof FieldInsnNode read) || read.getOpcode() != Opcodes.GETFIELD
                    || !read.owner.equals(owner) || !(previous(read) instanceof VarInsnNode self)
                    || self.getOpcode() != Opcodes.ALOAD || self.var != 0) continue;
            if (found != null) throw new IllegalStateException("Two entity statements in " + TICK);
            if (lambda == null || !lambda.bsm.getOwner().equals(LAMBDAS)) {
                throw new IllegalStateException("No consumer lambda in " + TICK);
            }
            Type[] captured = Type.getArgumentTypes(lambda.desc);
            if (captured.length != loads || loads > 1) {
                throw new IllegalStateException("Unexpected capture in " + TICK);
            }
            found = bind(owner, read, call, (Handle) lambda.bsmArgs[1], loads == 1);
        }
        if (found == null) throw new IllegalStateException("No entity statement in " + TICK);
        return found;
    }

    private Operation bind(String owner, FieldInsnNode field, MethodInsnNode forEach,
            Handle lambda, boolean capturesLevel) throws ReflectiveOperationException {
        Class<?> level = load(owner);
        MethodHandle list = lookup(level).findGetter(level, field.name, type(field.desc));
        Class<?> entities = load(forEach.owner);
        MethodHandle each = lookup(entities).findVirtual(entities, forEach.name,
                MethodType.fromMethodDescriptorString(forEach.desc, loader));
        Class<?> implementation = load(lambda.getOwner());
        MethodType shape = MethodType.fromMethodDescriptorString(lambda.getDesc(), loader);
        MethodHandle tick = lambda.getTag() == Opcodes.H_INVOKESTATIC
                ? lookup(implementation).findStatic(implementation, lambda.getName(), shape)
                : lookup(implementation).findVirtual(implementation, lambda.getName(), shape);
        // With the level bound (or nothing captured), the method takes the entity alone.
        if (tick.type().parameterCount() != (capturesLevel ? 2 : 1)) {
            throw new IllegalStateException("Unexpected consumer method " + lambda);
        }
        return new Operation(level, list, each, tick, capturesLevel);
    }

    private static AbstractInsnNode previous(AbstractInsnNode node) {
        var back = node.getPrevious();
        while (back != null && back.getOpcode() < 0) back = back.getPrevious();
        return back;
    }

    private Class<?> load(String internalName) throws ClassNotFoundException {
        return Class.forName(internalName.replace('/', '.'), false, loader);
    }

    private Class<?> type(String descriptor) {
        return MethodType.fromMethodDescriptorString("()" + descriptor, loader).returnType();
    }

    private static MethodHandles.Lookup lookup(Class<?> owner) throws IllegalAccessException {
        return MethodHandles.privateLookupIn(owner, MethodHandles.lookup());
    }
}
