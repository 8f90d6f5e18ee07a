/*
 * Appends extra sprites to the block texture atlas by patching the atlas source-list loading
 * method so that it calls back into expand through a relay class defined in the client's class
 * loader. The constructor resolves every needed game member once, choosing names and signatures by
 * host release, and prepares a patch keyed by a random token. bind publishes or withdraws the
 * expand handle through the relay and starts a resource reload the first time a loader appears.
 * During loading, expand asks the current Loader for sprite-to-file additions, resolves them via
 * ActiveResources and wraps them in a proxy SpriteSource appended to the existing list.
 */
package neutron.adapter.common.visual;

import static neutron.adapter.common.binding.MemberBindings.call;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.stream.Stream;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.CtmAtlasAccess;

final class CtmAtlasHooks implements CtmAtlasAccess {
	private static final String SPRITE_SOURCE = "net/minecraft/client/renderer/texture/atlas/SpriteSource";
	private static final String PACK = "net/minecraft/server/packs/PackResources";
	private static final String RESOURCE = "net/minecraft/server/packs/resources/Resource";
	private static final String MANAGER = "net/minecraft/server/packs/resources/ResourceManager";
	private static final String PROVIDER = "net/minecraft/server/packs/resources/ResourceProvider";
	static final String RELAY = "neutron/bridge/CtmAtlasRelay";

	/**
	 * Random per-instance value passed both to the relay and to the installation, tying the
	 * installed patch to this instance's published handle.
	 */
	private final long token = ThreadLocalRandom.current().nextLong();
	private final VisualInstallation installation;
	private final Method publish;
	private final Object minecraft;
	private final MethodHandle expansion;
	private final MethodHandle reload;
	private final MethodHandle id;
	private final MethodHandle sources;
	private final MethodHandle sourceList;
	private final MethodHandle add;
	private final MethodHandle list;
	private final MethodHandle packs;
	private final MethodHandle packId;
	private final MethodHandle sourcePack;
	private final MethodHandle resource;
	private final MethodHandle open;
	private final Class<?> spriteSource;
	private final Class<?> selector;
	private final String runMethod;
	/**
	 * Volatile because bind may run on a different thread from the one that runs expand during a
	 * reload.
	 */
	private volatile Loader loader;

	CtmAtlasHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
		// Release "1.20.1" uses the older loader type and a constructor for identifiers, and
		// "1.21.4" still uses the older identifier class name.
		boolean legacy = host.releaseId().equals("1.20.1");
		boolean oldId = legacy || host.releaseId().equals("1.21.4");
		String identifier = "net/minecraft/resources/" + (oldId ? "ResourceLocation" : "Identifier");
		String sourceType = "net/minecraft/client/renderer/texture/atlas/"
				+ (legacy ? "SpriteResourceLoader" : "SpriteSourceList");
		MemberBindings bindings = new MemberBindings(host, names);
		minecraft = call(bindings.bind("net/minecraft/client/Minecraft#getInstance()Lnet/minecraft/client/Minecraft;",
				MemberBindings.Kind.STATIC));
		reload = TerrainTextures.get(bindings, "net/minecraft/client/Minecraft", "reloadResourcePacks",
				"java/util/concurrent/CompletableFuture");
		// On the legacy release an identifier is built with its String constructor; otherwise the
		// static parse method is used, so call(id, text) works the same on both.
		id = bindings.bind(identifier
				+ (legacy ? "#<init>(Ljava/lang/String;)V" : "#parse(Ljava/lang/String;)L" + identifier + ";"),
				legacy ? MemberBindings.Kind.CONSTRUCTOR : MemberBindings.Kind.STATIC);
		spriteSource = bindings.type(SPRITE_SOURCE);
		String output = SPRITE_SOURCE + "$Output";
		runMethod = names.memberName(SPRITE_SOURCE + "#run(Lnet/minecraft/server/packs/resources/ResourceManager;L" + output + ";)V");
		sources = bindings.bind(sourceType + "#sources", MemberBindings.Kind.GET);
		sourceList = bindings.bind(sourceType + "#<init>(Ljava/util/List;)V", MemberBindings.Kind.CONSTRUCTOR);
		add = bindings.bind(output + "#add(L" + identifier + ";Lnet/minecraft/server/packs/resources/Resource;)V",
				MemberBindings.Kind.VIRTUAL);
		String selectorOwner = MANAGER + "$Selector";
		// Only these releases take a Selector rather than a Predicate in listResources, so
		// selector stays null elsewhere and ActiveResources.list falls back to a plain Predicate.
		boolean latest = host.releaseId().equals("26.3") || host.releaseId().equals("26.4");
		selector = latest ? bindings.type(selectorOwner) : null;
		String predicateType = latest ? selectorOwner : "java/util/function/Predicate";
		list = bindings.bind(MANAGER + "#listResources(Ljava/lang/String;L" + predicateType + ";)Ljava/util/Map;",
				MemberBindings.Kind.VIRTUAL);
		packs = TerrainTextures.get(bindings, MANAGER, "listPacks", "java/util/stream/Stream");
		packId = TerrainTextures.get(bindings, PACK, "packId", "java/lang/String");
		sourcePack = TerrainTextures.get(bindings, RESOURCE, "sourcePackId", "java/lang/String");
		resource = bindings.bind(PROVIDER + "#getResource(L" + identifier + ";)Ljava/util/Optional;",
				MemberBindings.Kind.VIRTUAL);
		open = TerrainTextures.get(bindings, RESOURCE, "open", "java/io/InputStream");
		publish = relay(host).getMethod("bind", long.class, MethodHandle.class);
		// Bound to this instance so the relay can invoke expand with just the three atlas-loading
		// values.
		expansion = MethodHandles.lookup().findVirtual(CtmAtlasHooks.class, "expand",
				MethodType.methodType(Object.class, Object.class, Object.class, Object.class)).bindTo(this);

		String method = sourceType + "#load(Lnet/minecraft/server/packs/resources/ResourceManager;L" + identifier + ";)L"
				+ sourceType + ";";
		VisualPatch patch = new VisualPatch(VisualSession.Feature.CONNECTED_TEXTURES, method,
				VisualPatch.Kind.ATLAS_SOURCES, null, sourceType, 0, 1);
		installation = new VisualInstallation(host.instrumentation(), bindings, names, token, List.of(patch));
	}

	/**
	 * Returns the relay class from the client loader, defining it from this jar's bytes when it is
	 * not yet present.
	 */
	private static Class<?> relay(Host host) throws ReflectiveOperationException, IOException {
		ClassLoader loader = host.clientClass().getClassLoader();
		Class<?> anchor = Class.forName("neutron.bridge.Bridge", false, loader);
		// Locking on the anchor class keeps two callers from both seeing the class absent and both
		// trying to define it.
		synchronized (anchor) {
			try {
				return Class.forName(RELAY.replace('/', '.'), false, loader);
			} catch (ClassNotFoundException absent) {
				try (InputStream input = CtmAtlasHooks.class.getResourceAsStream("/" + RELAY + ".class")) {
					if (input == null) {
						throw new IOException("Missing connected texture atlas relay", absent);
					}
					// Defines the relay in the anchor's package and loader, so game-side patched
					// code can resolve it by name.
					return MethodHandles.privateLookupIn(anchor, MethodHandles.lookup())
							.defineClass(input.readAllBytes());
				}
			}
		}
	}

	void install() throws UnmodifiableClassException {
		installation.install();
	}

	@Override
	public void bind(Loader next) {
		// The new loader is stored before the identity check, so even a repeated bind leaves the
		// field consistent.
		Loader previous = loader;
		loader = next;
		if (previous == next) {
			return;
		}
		try {
			// A null loader withdraws the handle, so patched code stops reaching expand; replacing
			// one loader with another republishes the same handle.
			publish.invoke(null, token, next == null ? null : expansion);
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Connected texture atlas relay", failure);
		}
		// Only the null-to-loader transition triggers a reload; for example bind(a) then bind(b)
		// republishes without reloading, and bind(a) twice does nothing the second time.
		if (previous == null && next != null) {
			call(reload, minecraft);
		}
	}

	void restore() throws UnmodifiableClassException {
		// Withdrawing the handle first means no reload can call expand while the patch is being
		// removed.
		bind(null);
		installation.restore();
	}

	// Invoked through the relay while the block atlas sources load; appends a sprite source for the loader's additions.
	@SuppressWarnings("unchecked")
	private Object expand(Object existing, Object manager, Object atlas) {
		Loader current = loader;
		if (current == null || !"minecraft:blocks".equals(atlas.toString())) {
			return existing;
		}
		ActiveResources resources = new ActiveResources(manager);
		HashMap<Object, Object> registered = new HashMap<>();
		java.util.Map<String, String> additions = current.load(resources);
		// Re-reading the field detects a bind that happened while load ran; the stale additions
		// are then discarded and the unchanged list returned.
		if (loader != current || additions.isEmpty()) {
			return existing;
		}
		for (java.util.Map.Entry<String, String> entry : additions.entrySet()) {
			// Each entry maps a sprite name to a file path; entries whose file no resource pack
			// provides are silently dropped.
			Object nativeResource = resources.find(entry.getValue());
			if (nativeResource != null) {
				registered.put(call(id, entry.getKey()), nativeResource);
			}
		}
		if (registered.isEmpty()) {
			return existing;
		}
		Object generated = Proxy.newProxyInstance(spriteSource.getClassLoader(), new Class<?>[] { spriteSource },
				(instance, method, arguments) -> {
					String name = method.getName();
					if (runMethod.equals(name)) {
						// Per the run descriptor, arguments[1] is the Output; each registered
						// identifier and resource is passed to its add.
						registered.forEach((sprite, file) -> call(add, arguments[1], sprite, file));
						return null;
					}
					if (method.getDeclaringClass() == Object.class) {
						return switch (name) {
							case "equals" -> instance == arguments[0];
							case "hashCode" -> System.identityHashCode(instance);
							case "toString" -> "Connected Textures sprite source";
							default -> throw new UnsupportedOperationException(name);
						};
					}
					throw new UnsupportedOperationException(name);
				});
		// The original list is copied rather than changed, and a new source-list object is built
		// around the copy.
		ArrayList<Object> extended = new ArrayList<>((java.util.List<Object>) call(sources, existing));
		extended.add(generated);
		return call(sourceList, extended);
	}


	private final class ActiveResources implements Resources {
		private final Object manager;
		/**
		 * Maps pack id to its position in listPacks order; a repeated id takes the later index, so
		 * ids a, b, a give b=1 and a=2.
		 */
		private final Map<String, Integer> priority = new HashMap<>();

		ActiveResources(Object manager) {
			this.manager = manager;
			// The stream is closed by try-with-resources once every pack has been numbered.
			try (Stream<?> ordered = (Stream<?>) call(packs, manager)) {
				ordered.forEachOrdered(pack -> priority.put(String.valueOf(call(packId, pack)), priority.size()));
			}
		}

		@Override
		public List<String> list(String folder) {
			Predicate<Object> properties = path -> path.toString().endsWith(".properties");
			// The filter tests the path's toString for a ".properties" suffix; on Selector
			// releases a proxy answers every call on it with that same test of its first argument.
			Object filter = selector == null ? properties : Proxy.newProxyInstance(selector.getClassLoader(),
					new Class<?>[] { selector }, (instance, method, arguments) -> properties.test(arguments[0]));
			return ((Map<?, ?>) call(CtmAtlasHooks.this.list, manager, folder, filter)).keySet().stream()
					.map(Object::toString).toList();
		}

		@Override
		public int priority(String path) {
			Object value = find(path);
			// Returns -1 when the path has no resource or its pack id was not seen while numbering
			// packs.
			return value == null ? -1 : priority.getOrDefault(String.valueOf(call(sourcePack, value)), -1);
		}

		Object find(String path) {
			// The path is turned into an identifier and looked up, mapping an empty Optional to
			// null.
			return ((Optional<?>) call(CtmAtlasHooks.this.resource, manager, call(id, path))).orElse(null);
		}

		@Override
		public InputStream open(String path) throws IOException {
			Object found = find(path);
			if (found == null) {
				// A missing resource yields null instead of an exception.
				return null;
			}
			try {
				// MethodHandle.invoke is declared to throw Throwable, so the catches below rethrow
				// I/O and unchecked failures unchanged and wrap any other checked failure in an
				// IOException carrying the path.
				return (InputStream) open.invoke(found);
			} catch (IOException failure) {
				throw failure;
			} catch (RuntimeException | Error failure) {
				throw failure;
			} catch (Throwable failure) {
				throw new IOException(path, failure);
			}
		}
	}
}
