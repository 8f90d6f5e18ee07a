/*
 * Puts one list of VisualPatch edits into the running game and takes them out again. The patches
 * are grouped by the class that owns their target method; install loads those classes from the
 * game's loader, registers a retransforming ClassFileTransformer that runs VisualPatch.transform
 * over each of them with this installation's token, and retransforms them. The transformer stays
 * registered, so a class retransformed later (by another agent) keeps the edits; a transform that
 * fails leaves the class as it was and is kept in failure, which install then throws. restore
 * removes the transformer and retransforms the classes back to the game's own code. relay loads or
 * defines a neutron.bridge relay beside Bridge, and collect and rethrow merge restore failures.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandles;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;

/** One set of visual class patches, installed and restored together. */
final class VisualInstallation {
    private final Instrumentation instrumentation;
    private final MemberBindings bindings;
    private final NameResolver names;
    private final long token;
    /** Runtime internal class name to the patches of that class, in list order. */
    private final Map<String, List<VisualPatch>> patches = new LinkedHashMap<>();
    /** Runtime internal class name to the owner symbol it was resolved from. */
    private final Map<String, String> owners = new LinkedHashMap<>();
    /**
     * The last failure of a transform, null while every transform has succeeded; written from the
     * thread that retransforms, so volatile.
     */
    volatile Throwable failure;
    private ClassFileTransformer transformer;
    private Class<?>[] classes;

    VisualInstallation(Instrumentation instrumentation, MemberBindings bindings, NameResolver names,
            long token, List<VisualPatch> patches) {
        this.instrumentation = instrumentation;
        this.bindings = bindings;
        this.names = names;
        this.token = token;
        for (VisualPatch patch : patches) {
            String owner = patch.method().substring(0, patch.method().indexOf('#'));
            String runtime = names.owner(patch.method());
            this.patches.computeIfAbsent(runtime, key -> new ArrayList<>()).add(patch);
            owners.put(runtime, owner);
        }
    }

    /**
     * Does nothing when installed already or when there is nothing to patch. On a failed transform
     * the edits are taken out again before the failure is thrown, so a failed install leaves the
     * game unpatched.
     */
    void install() throws UnmodifiableClassException {
        if (transformer != null || patches.isEmpty()) return;
        // Each class counts only in the loader that defines it, so a same-named class elsewhere
        // is left alone.
        Map<String, ClassLoader> loaders = new LinkedHashMap<>();
        List<Class<?>> loaded = new ArrayList<>();
        owners.forEach((runtime, owner) -> {
            Class<?> type = bindings.type(owner);
            loaded.add(type);
            loaders.put(runtime, type.getClassLoader());
        });
        classes = loaded.toArray(Class<?>[]::new);
        failure = null;
        transformer = new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] source) {
                List<VisualPatch> edits = loaders.containsKey(name) && loaders.get(name) == loader
                        ? patches.get(name) : null;
                if (edits == null) return null;
                try {
                    return VisualPatch.transform(name, source, edits, names, token);
                } catch (RuntimeException | LinkageError broken) {
                    // The JVM drops exceptions thrown here, so the failure is kept for install.
                    failure = broken;
                    return null;
                }
            }
        };
        instrumentation.addTransformer(transformer, true);
        try {
            instrumentation.retransformClasses(classes);
        } catch (UnmodifiableClassException | RuntimeException | Error refused) {
            instrumentation.removeTransformer(transformer);
            transformer = null;
            throw refused;
        }
        Throwable broken = failure;
        if (broken != null) {
            restore();
            failure = broken;
            throw new IllegalStateException("Visual patch failed", broken);
        }
    }

    /** Takes the edits out of the game again; does nothing when not installed. */
    void restore() throws UnmodifiableClassException {
        if (transformer == null) return;
        instrumentation.removeTransformer(transformer);
        transformer = null;
        instrumentation.retransformClasses(classes);
    }

    /**
     * The relay class in the client's loader, defined from this jar's bytes beside
     * neutron.bridge.Bridge when the loader does not have it yet.
     */
    static Class<?> relay(Host host, String internalName) throws ReflectiveOperationException, IOException {
        ClassLoader loader = host.clientClass().getClassLoader();
        Class<?> anchor = Class.forName("neutron.bridge.Bridge", false, loader);
        // Locking the anchor keeps two callers from both defining the relay in that loader.
        synchronized (anchor) {
            try {
                return Class.forName(internalName.replace('/', '.'), false, loader);
            } catch (ClassNotFoundException absent) {
                try (InputStream input = VisualInstallation.class.getResourceAsStream("/" + internalName + ".class")) {
                    if (input == null) throw new IOException("Missing relay " + internalName, absent);
                    return MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(input.readAllBytes());
                }
            }
        }
    }

    /**
     * Keeps next as the failure to throw, with the earlier failure suppressed on it (never on
     * itself).
     */
    static Throwable collect(Throwable failure, Throwable next) {
        if (failure != null && failure != next) next.addSuppressed(failure);
        return next;
    }

    /** Throws the collected failure with its own type; does nothing for null. */
    static void rethrow(Throwable failure) throws UnmodifiableClassException {
        if (failure instanceof UnmodifiableClassException unmodifiable) throw unmodifiable;
        if (failure instanceof RuntimeException unchecked) throw unchecked;
        if (failure instanceof Error error) throw error;
        if (failure != null) throw new IllegalStateException(failure);
    }
}
