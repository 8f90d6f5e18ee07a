package neutron.adapter.common.badges;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Owns the invoking client's paired built-in resource pack and its exact placement. */
final class BadgePack {
	private static final byte[] ATLAS = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAQCAYAAAB3AH1ZAAAA60lEQVR42r2TMQ7CMAxFewQkjoCQssPEys4EF+AYTIzkCJyGnTsgdWRlZTEy4le/VhqSNGDJqqO2fq+N0zSfmCzWwtlkxHa+Es2h9ddQ4PRw7qWVWM42EqoVJPf2nQBr3e6PaRKAX5/SwVFDQoGPm4heuWYBBdrMFgCYBQA87S6dgNaQUEgIXvwHWCRFAH+hCF5jC3gWsuE1hjB2GrIlSo9hlXDOCWfJu0PrpAbe+17aBhbANQJgjVCPKBwvcY0GaMoAe89+QJEAGrGA/SJ+ntdVBKxIikDqFv5sC0JzlDvEo4Ywdhr+dgzHxAtfvTslg+NU0AAAAABJRU5ErkJggg==");
	private final Object client;
	private final Path path;
	private volatile boolean requested;
	private final MethodHandle repository, reload, open;

	BadgePack(String release, BadgeBindings bindings, Object client, Path session) throws IOException {
		this.client = client;
		repository = bindings.method("net/minecraft/client/Minecraft#getResourcePackRepository()" + BadgeBindings.ref("net/minecraft/server/packs/repository/PackRepository"));
		reload = bindings.method("net/minecraft/client/Minecraft#reloadResourcePacks()Ljava/util/concurrent/CompletableFuture;");
		var resources = "net/minecraft/server/packs/PathPackResources";
		if (release.equals("1.20.1")) {
			var constructor = bindings.constructor(resources + "#<init>(Ljava/lang/String;Ljava/nio/file/Path;Z)V");
			open = MethodHandles.insertArguments(MethodHandles.insertArguments(constructor, 2, false), 0, "neutron-badges");
		} else {
			var info = "net/minecraft/server/packs/PackLocationInfo";
			var source = "net/minecraft/server/packs/repository/PackSource";
			var constructor = bindings.constructor(info + "#<init>(Ljava/lang/String;" + BadgeBindings.ref("net/minecraft/network/chat/Component") + BadgeBindings.ref(source) + "Ljava/util/Optional;)V");
			var label = BadgeBindings.call(bindings.factory("net/minecraft/network/chat/Component#literal(Ljava/lang/String;)" + BadgeBindings.ref("net/minecraft/network/chat/MutableComponent")), "Neutron badges");
			var location = BadgeBindings.call(constructor, "neutron-badges", label, BadgeBindings.call(bindings.staticField(source + "#BUILT_IN")), Optional.empty());
			open = MethodHandles.insertArguments(bindings.constructor(resources + "#<init>(" + BadgeBindings.ref(info) + "Ljava/nio/file/Path;)V"), 0, location);
		}
		path = stage(release, session);
	}

	List<?> contribute(Object repo, List<?> selected) {
		if (!requested || repo != BadgeBindings.call(repository, client)) return selected;
		var copy = new ArrayList<Object>(selected);
		copy.add(BadgeBindings.call(open, path));
		return copy;
	}

	boolean requested() { return requested; }

	/** Starts the only reload that publishes the pack; rejected or immediate startup failures are reported once. */
	void request(Consumer<Throwable> onFailure) {
		if (requested) return;
		requested = true;
		try {
			reload().whenComplete((unused, failure) -> {
				if (failure != null) onFailure.accept(failure);
			});
		} catch (RuntimeException failure) {
			onFailure.accept(failure);
		}
	}

	/** Returns the required reload before requested pack contents are deleted, without requesting a missing pack. */
	CompletableFuture<?> reloadForRemoval() { return requested ? reload() : CompletableFuture.completedFuture(null); }
	private CompletableFuture<?> reload() { return (CompletableFuture<?>) BadgeBindings.call(reload, client); }

	/** Creates a unique resource-pack directory understood by the selected vanilla line. */
	static Path stage(String release, Path session) throws IOException {
		return stage(release, session, new ByteArrayInputStream(ATLAS));
	}

	static Path stage(String release, Path session, InputStream atlas) throws IOException {
		String format = switch (release) {
			case "1.20.1" -> "\"pack_format\":15";
			case "1.21.4" -> "\"pack_format\":46";
			case "1.21.11" -> range(75, 0);
			case "26.1", "26.1.1", "26.1.2" -> range(84, 0);
			case "26.2" -> range(88, 0);
			case "26.3" -> range(97, 1);
			case "26.4" -> range(104, 0);
			default -> throw new IllegalArgumentException("Unsupported badge pack release " + release);
		};
		var root = Files.createTempDirectory(session, "badges-");
		try {
			var font = Files.createDirectories(root.resolve("assets/neutron/font"));
			var textures = Files.createDirectories(root.resolve("assets/neutron/textures/font"));
			Files.copy(atlas, textures.resolve("badges.png"));
			Files.writeString(root.resolve("pack.mcmeta"), "{\"pack\":{\"description\":\"Neutron badges\"," + format + "}}");
			Files.writeString(font.resolve("badges.json"), """
					{"providers":[{"type":"bitmap","file":"neutron:font/badges.png","height":8,"ascent":7,
					"chars":["\\uE100\\uE101\\uE102\\u0000","\\uE103\\uE104\\uE105\\u0000"]},
					{"type":"space","advances":{"\\uE106":1}}]}
					""");
			return root;
		} catch (IOException | RuntimeException failure) {
			try {
				delete(root);
			} catch (IOException failed) {
				failure.addSuppressed(failed);
			}
			throw failure;
		}
	}

	/** Runs deletion only after a reload, restarting whichever step failed on the next call. */
	static final class Retirement {
		private CompletableFuture<?> reload, cleanup;

		CompletableFuture<?> finish(Supplier<CompletableFuture<?>> startReload, Runnable delete) {
			if (cleanup == null || cleanup.isCompletedExceptionally()) {
				if (reload == null || reload.isCompletedExceptionally()) reload = startReload.get();
				cleanup = reload.thenRun(delete);
			}
			return cleanup;
		}
	}

	void retire() { try { delete(path); } catch (IOException e) { throw new UncheckedIOException(e); } }

	static void delete(Path root) throws IOException {
		if (Files.notExists(root)) return;
		try (var paths = Files.walk(root)) {
			for (var file : paths.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(file);
		}
	}

	private static String range(int major, int minor) {
		var version = "[" + major + "," + minor + "]";
		return "\"min_format\":" + version + ",\"max_format\":" + version;
	}
}
