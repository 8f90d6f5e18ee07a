/*
 * Installs a list of hook specs into the running game through the host's Instrumentation. install
 * picks a fresh session string, resolves each spec into a HookPatch and its target class (loaded
 * from the game's class loader without initialising it), and retransforms each target class
 * through one retransforming ClassFileTransformer: it reads the class's bytes with expanded frames,
 * strips calls an earlier transformation of this session left, matches every spec of the class
 * against the untouched code and then applies the edits together. When the rewritten class can't
 * be built or fails to load, each of its specs is tried alone and the ones that work are installed
 * together. Specs whose symbols don't resolve or whose code doesn't match stay inactive with their
 * reason; a mandatory one fails install, which then puts every class back first. The observers of
 * the attached specs are registered with ModernEventBridgeV1 under the session and hook id,
 * receiving the session's events. restore unregisters them and retransforms the classes with the
 * transformer only stripping this session's code, then removes it, so the game's own bytes are
 * back.
 */
package neutron.adapter.common.events;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import neutron.bridge.ModernEventBridgeV1;
import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.tree.ClassNode;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.SessionEvents;

/** HookInstaller that patches the game's classes through java.lang.instrument. */
public final class ModernHookInstaller implements HookInstaller {
    private final Host host;
    private final NameResolver names;
    private final List<HookSpec> specs;
    /** Ids whose specs all attached in the current installation. */
    private final Set<String> active = ConcurrentHashMap.newKeySet();
    /** Why a hook id is not active, for the ids that failed in the last install. */
    private final Map<String, String> reasons = new ConcurrentHashMap<>();
    /** Set from a successful install until restore. */
    private Installation installation;

    /** The patched classes of one install, the transformer serving them and its session. */
    private record Installation(String session, Patcher patcher, List<Class<?>> classes, Set<String> ids) { }

    public ModernHookInstaller(Host host, NameResolver names, List<HookSpec> specs) {
        this.host = host;
        this.names = names;
        this.specs = List.copyOf(specs);
    }

    @Override
    public synchronized void install(SessionEvents events) throws Exception {
        if (installation != null) throw new IllegalStateException("restore the previous installation first");
        active.clear();
        reasons.clear();
        var session = UUID.randomUUID().toString();
        var loader = host.clientClass().getClassLoader();
        var failures = new LinkedHashMap<HookSpec, String>();
        var targets = new LinkedHashMap<Class<?>, List<HookPatch>>();
        for (var spec : specs) {
            try {
                var patch = new HookPatch(spec, names);
                var owner = Class.forName(names.owner(spec.methodSymbol()).replace('/', '.'), false, loader);
                targets.computeIfAbsent(owner, key -> new ArrayList<>()).add(patch);
            } catch (RuntimeException | ReflectiveOperationException | LinkageError failure) {
                failures.put(spec, describe(failure));
            }
        }
        var instrumentation = host.instrumentation();
        var patcher = new Patcher(session);
        instrumentation.addTransformer(patcher, true);
        var attached = new ArrayList<HookSpec>();
        var classes = new ArrayList<Class<?>>(targets.keySet());
        try {
            for (var target : targets.entrySet()) {
                attached.addAll(patch(instrumentation, patcher, target.getKey(), target.getValue(), failures));
            }
        } catch (RuntimeException | Error failure) {
            undo(instrumentation, patcher, classes);
            throw failure;
        }
        for (var failure : failures.entrySet()) {
            if (failure.getKey().required()) {
                undo(instrumentation, patcher, classes);
                throw new IllegalStateException("Required hook " + failure.getKey().id()
                        + " could not attach: " + failure.getValue());
            }
        }
        var ids = new LinkedHashMap<String, HookSpec>();
        for (var spec : attached) ids.put(spec.id(), spec);
        for (var failure : failures.entrySet()) {
            var id = failure.getKey().id();
            ids.remove(id);
            reasons.putIfAbsent(id, failure.getValue());
            host.log("Hook " + id + " unavailable: " + failure.getValue());
        }
        for (var spec : ids.values()) {
            ModernEventBridgeV1.register(session, spec.id(), observer(spec, events));
        }
        active.addAll(ids.keySet());
        installation = new Installation(session, patcher, classes, Set.copyOf(ids.keySet()));
    }

    @Override
    public boolean active(String id) {
        return active.contains(id);
    }

    @Override
    public String unavailableReason(String id) {
        if (active.contains(id)) return null;
        var reason = reasons.get(id);
        if (reason != null) return reason;
        if (specs.stream().noneMatch(spec -> spec.id().equals(id))) return "no hook " + id;
        return "hooks are not installed";
    }

    @Override
    public synchronized void restore() throws Exception {
        var current = installation;
        if (current == null) return;
        installation = null;
        active.clear();
        for (var id : current.ids()) ModernEventBridgeV1.unregister(current.session(), id);
        undo(host.instrumentation(), current.patcher(), current.classes());
    }

    /**
     * Retransforms one class with all its patches; when the result does not load, each patch is
     * tried alone and the ones that load are installed together. Returns the specs now in the
     * class, adding every failed one with its reason to failures.
     */
    private List<HookSpec> patch(Instrumentation instrumentation, Patcher patcher, Class<?> target,
            List<HookPatch> patches, Map<HookSpec, String> failures) {
        var result = retransform(instrumentation, patcher, target, patches);
        if (result.error == null) {
            failures.putAll(result.failures);
            return result.applied;
        }
        var kept = new ArrayList<HookPatch>();
        for (var patch : patches) {
            var alone = retransform(instrumentation, patcher, target, List.of(patch));
            if (alone.error == null && alone.failures.isEmpty()) kept.add(patch);
            else failures.put(patch.spec(), alone.error != null ? alone.error
                    : alone.failures.get(patch.spec()));
        }
        var together = retransform(instrumentation, patcher, target, kept);
        if (together.error != null) {
            for (var patch : kept) failures.put(patch.spec(), together.error);
            // Nothing of this class stays patched, also when others retransform it later.
            patcher.serve(target, List.of(), null, null);
            patcher.serve(target, null, null, null);
            return List.of();
        }
        return together.applied;
    }

    private record Result(List<HookSpec> applied, Map<HookSpec, String> failures, String error) { }

    private static Result retransform(Instrumentation instrumentation, Patcher patcher, Class<?> target,
            List<HookPatch> patches) {
        var applied = new ArrayList<HookSpec>();
        var failures = new HashMap<HookSpec, String>();
        patcher.serve(target, patches, applied, failures);
        try {
            instrumentation.retransformClasses(target);
            var error = patcher.error();
            return error == null ? new Result(applied, failures, null) : new Result(List.of(), failures, error);
        } catch (Exception | LinkageError failure) {
            return new Result(List.of(), failures, describe(failure));
        } finally {
            patcher.serve(target, null, null, null);
        }
    }

    /** Puts the classes back: strips this session's code, then drops the transformer. */
    private static void undo(Instrumentation instrumentation, Patcher patcher, List<Class<?>> classes)
            throws Exception {
        patcher.restoring = true;
        try {
            if (!classes.isEmpty()) instrumentation.retransformClasses(classes.toArray(Class<?>[]::new));
        } finally {
            instrumentation.removeTransformer(patcher);
        }
    }

    /**
     * Hands the values to the spec's observer with the session's events. A failing observer is
     * logged once and leaves the values as they are, so the game goes on with its own.
     */
    private java.util.function.Consumer<Object[]> observer(HookSpec spec, SessionEvents events) {
        var logged = new boolean[1];
        return values -> {
            try {
                spec.observer().accept(events, values);
            } catch (RuntimeException | LinkageError failure) {
                if (!logged[0]) {
                    logged[0] = true;
                    host.log("Hook " + spec.id() + " failed", failure);
                }
            }
        };
    }

    private static String describe(Throwable failure) {
        return failure.getClass().getSimpleName() + ": " + failure.getMessage();
    }

    /**
     * The retransforming transformer. While a class is served it matches all that class's patches
     * against the bytes it is given, then applies the edits together, so no patch sees another's
     * code; a patch that does not match is left out, while a failure in applying or writing leaves
     * the class unchanged and is reported for the class as a whole. While restoring it only strips
     * the code of this session. Every other class passes unchanged.
     */
    private static final class Patcher implements ClassFileTransformer {
        private final String session;
        private final Map<Class<?>, List<HookPatch>> all = new ConcurrentHashMap<>();
        private volatile boolean restoring;
        private volatile Class<?> served;
        private volatile List<HookPatch> patches;
        private List<HookSpec> applied;
        private Map<HookSpec, String> failures;
        /** Why the served class could not be rewritten, or null. */
        private String error;

        Patcher(String session) {
            this.session = session;
        }

        /** Serves these patches for target on the next retransform; null ends serving. */
        synchronized void serve(Class<?> target, List<HookPatch> patches, List<HookSpec> applied,
                Map<HookSpec, String> failures) {
            if (patches != null) all.put(target, patches);
            this.served = patches == null ? null : target;
            this.patches = patches;
            this.applied = applied;
            this.failures = failures;
            this.error = null;
        }

        synchronized String error() {
            return error;
        }

        @Override
        public synchronized byte[] transform(Module module, ClassLoader loader, String name,
                Class<?> redefined, ProtectionDomain domain, byte[] buffer) {
            if (redefined == null) return null;
            boolean serving = redefined == served;
            var current = serving && !restoring ? patches : all.get(redefined);
            if (current == null) return null;
            try {
                var node = new ClassNode();
                new ClassReader(buffer).accept(node, ClassReader.EXPAND_FRAMES);
                var edits = new ArrayList<HookPatch.Edit>();
                for (var patch : current) {
                    try {
                        for (var method : node.methods) {
                            if (patch.targets(method)) patch.removePriorCalls(method, session);
                        }
                        if (!restoring) edits.add(patch.match(node));
                    } catch (RuntimeException | LinkageError failure) {
                        if (serving) failures.put(patch.spec(), describe(failure));
                    }
                }
                for (var edit : edits) edit.apply(session);
                var writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                node.accept(writer);
                var bytes = writer.toByteArray();
                if (serving) for (var edit : edits) applied.add(edit.patch().spec());
                return bytes;
            } catch (RuntimeException | LinkageError failure) {
                if (serving) error = describe(failure);
                return null;
            }
        }
    }
}
