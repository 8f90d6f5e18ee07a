/*
 * Installs the badge hooks into the game's classes through instrumentation and takes them out
 * again. install loads every class BadgeHooks names, registers a retransforming transformer that
 * rewrites exactly those classes with BadgeHooks.transform, and retransforms them; a class the
 * hooks could not rewrite makes install throw, leaving restore to undo what did attach. restore
 * removes the transformer and retransforms the classes once more, which gives them back their
 * bytes without the hooks.
 */
package neutron.adapter.common.badges;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The badge hooks as installed in one game class loader. */
final class BadgeInstallation {
	private final Instrumentation instrumentation;
	private final BadgeHooks hooks;
	private final ClassLoader loader;
	private final Transformer transformer = new Transformer();
	/** The classes retransformed by install; restore retransforms them back. */
	private final List<Class<?>> classes = new ArrayList<>();

	BadgeInstallation(Instrumentation instrumentation, BadgeHooks hooks, ClassLoader loader) {
		this.instrumentation = instrumentation;
		this.hooks = hooks;
		this.loader = loader;
	}

	void install() throws ClassNotFoundException, UnmodifiableClassException {
		Set<String> owners = hooks.owners();
		List<Class<?>> targets = new ArrayList<>();
		// Loading without initialising is enough to retransform, and a missing class stops the
		// install before anything is registered.
		for (String owner : owners) targets.add(Class.forName(owner.replace('/', '.'), false, loader));
		transformer.targets = Set.copyOf(targets);
		instrumentation.addTransformer(transformer, true);
		classes.addAll(targets);
		instrumentation.retransformClasses(targets.toArray(Class<?>[]::new));
		// Instrumentation swallows a transformer's exception and keeps the class as it was, so
		// failures and classes left unpatched are checked here.
		if (transformer.failure != null) throw new IllegalStateException("Badge hooks could not attach", transformer.failure);
		if (!transformer.patched.containsAll(owners)) throw new IllegalStateException("Badge hooks missed " + owners);
	}

	void restore() throws UnmodifiableClassException {
		instrumentation.removeTransformer(transformer);
		if (!classes.isEmpty()) instrumentation.retransformClasses(classes.toArray(Class<?>[]::new));
		classes.clear();
	}

	/** Rewrites the target classes on each retransformation while registered. */
	private final class Transformer implements ClassFileTransformer {
		private volatile Set<Class<?>> targets = Set.of();
		private final Set<String> patched = java.util.Collections.synchronizedSet(new HashSet<>());
		private volatile Throwable failure;

		@Override public byte[] transform(ClassLoader from, String className, Class<?> redefined,
				ProtectionDomain domain, byte[] bytes) {
			if (redefined == null || !targets.contains(redefined)) return null;
			try {
				byte[] out = hooks.transform(className, bytes);
				if (out != null) patched.add(className);
				return out;
			} catch (RuntimeException | LinkageError refused) {
				failure = refused;
				return null;
			}
		}
	}
}
