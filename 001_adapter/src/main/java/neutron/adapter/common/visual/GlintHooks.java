/*
 * Lets a caller restyle the item glint by handing style values and callbacks to a relay class in
 * the game's class loader, which the patched game methods then call. The constructor loads or
 * defines that relay next to neutron.bridge.Bridge and looks up its static bind method. On release
 * 1.21.4 it also collects the glint shader programs so compiled shaders can later be sorted into
 * armor and non-armor glint. Every setStyle call republishes values and callbacks under this
 * instance's random token. Call install after construction and restore to finish; restore closes
 * the session, clears the relay and then undoes the class patches.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.IntBinaryOperator;
import java.util.function.ToIntFunction;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.G2mGlint;

final class GlintHooks implements G2mGlint {
	/**
	 * Internal name used three ways: as the resource path, as the class name once slashes become
	 * dots, and as the INVOKESTATIC owner in GlintTintPatch.
	 */
	static final String RELAY = "neutron/bridge/GlintRelay";

	/**
	 * The same value is passed to the relay's bind and embedded as a constant in every injected
	 * call, so both sides carry one token per instance.
	 */
	private final long token = ThreadLocalRandom.current().nextLong();
	private final VisualInstallation installation;
	private final Method publish;
	/**
	 * Identity map from each shader program fetched on 1.21.4 to whether it is the armor glint; on
	 * any other release it stays empty, and setStyle then publishes no link or classify callback.
	 */
	private final Map<Object, Boolean> programs = new IdentityHashMap<>();
	/**
	 * Weak keys, so compiled shaders the game drops are not kept reachable from here; filled only
	 * by the link callback.
	 */
	private final Map<Object, Boolean> compiled = new WeakHashMap<>();
	private boolean closed;

	GlintHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
		var loader = host.clientClass().getClassLoader();
		var anchor = Class.forName("neutron.bridge.Bridge", false, loader);
		Class<?> relay;
		// Locking the anchor class keeps two instances in one loader from both defining the relay;
		// a second defineClass of the same name would throw a LinkageError.
		synchronized (anchor) {
			try {
				relay = Class.forName(RELAY.replace('/', '.'), false, loader);
			} catch (ClassNotFoundException absent) {
				try (var input = GlintHooks.class.getResourceAsStream("/" + RELAY + ".class")) {
					if (input == null) {
						throw new IOException("Missing glint relay", absent);
					}
					relay = MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(input.readAllBytes());
				}
			}
		}
		// The parameter types must match the relay's bind exactly, or getMethod throws
		// NoSuchMethodException and construction fails.
		publish = relay.getMethod("bind", long.class, double[].class, IntBinaryOperator.class, BiConsumer.class, ToIntFunction.class);
		if (host.releaseId().equals("1.21.4")) {
			var bindings = new MemberBindings(host, names);
			for (var name : List.of(
					"ARMOR_ENTITY_GLINT", "GLINT_TRANSLUCENT", "GLINT", "ENTITY_GLINT")) {
				var program = MemberBindings.call(bindings.bind(
						"net/minecraft/client/renderer/CoreShaders#RENDERTYPE_" + name,
						MemberBindings.Kind.GET_STATIC));
				// The flag comes from the field name: "ARMOR_ENTITY_GLINT" maps to true, while
				// "GLINT_TRANSLUCENT", "GLINT" and "ENTITY_GLINT" map to false.
				programs.put(program, name.startsWith("ARMOR"));
			}
		}
		installation = new VisualInstallation(
				host.instrumentation(), new MemberBindings(host, names), names, token,
				patches(host.releaseId()));
	}

	/**
	 * Picks method symbols by release: "1.20.1" and "1.21.4" hook RenderStateShard and the
	 * RenderSystem alpha getter. Otherwise "26.3" yields
	 * update(IIDJFILnet/minecraft/world/phys/Vec3;Z)V and "1.21.11" yields
	 * update(IIDJLnet/minecraft/client/DeltaTracker;ILnet/minecraft/client/Camera;Z)V.
	 */
	static List<VisualPatch> patches(String release) {
		var immediate = release.equals("1.20.1") || release.equals("1.21.4");
		var matrix = "net/minecraft/client/renderer/" + (immediate
				? "RenderStateShard#setupGlintTexturing(F)V"
				: "rendertype/TextureTransform#setupGlintTexturing(F)Lorg/joml/Matrix4f;");
		var alpha = immediate ? "com/mojang/blaze3d/systems/RenderSystem#getShaderGlintAlpha()F"
				: "net/minecraft/client/renderer/GlobalSettingsUniform#update(IIDJ"
				+ (release.equals("26.3") || release.equals("26.4") ? "F" : "Lnet/minecraft/client/DeltaTracker;")
				+ "IL" + (release.equals("1.21.11") ? "net/minecraft/client/Camera" : "net/minecraft/world/phys/Vec3") + ";Z)V";
		var edits = new ArrayList<>(List.of(
				patch(matrix, VisualPatch.Kind.GLINT_UV), patch(alpha, VisualPatch.Kind.GLINT_ALPHA)));
		// The list must stay mutable because GlintTintPatch appends zero, one or two more edits to
		// it.
		GlintTintPatch.add(edits, release);
		return edits;
	}

	private static VisualPatch patch(String method, VisualPatch.Kind kind) {
		return new VisualPatch(VisualSession.Feature.GLINT, method, kind, null, null, 0, 1);
	}

	void install() throws UnmodifiableClassException {
		installation.install();
	}

	@Override
	public void setStyle(G2mGlint.Style style) {
		// A null style is still accepted after closing, so restore can clear the relay.
		if (closed && style != null) {
			throw new IllegalStateException("Glint session closed");
		}
		var values = style == null ? null : new double[] {
			style.speed(), style.scale(), style.visible() ? 1 : 0
		};
		try {
			// The armor flag arrives as an int and only 1 counts as armor. The time is read on
			// every call, so a style can change colour over time.
			IntBinaryOperator color = style == null ? null : (armor, vanilla) ->
					style.color(armor == 1, vanilla, System.nanoTime());
			BiConsumer<Object, Object> link = style == null || programs.isEmpty() ? null
					: (program, shader) -> {
						var armor = programs.get(program);
						if (armor != null && shader != null) {
							compiled.put(shader, armor);
						}
					};
			ToIntFunction<Object> classify = link == null ? null : shader -> {
				var armor = compiled.get(shader);
				// Maps a compiled shader to 1 for armor glint, 0 for other glint and -1 for any
				// shader that link never recorded.
				return armor == null ? -1 : (armor ? 1 : 0);
			};
			// Static method, so the receiver is null; an exception thrown inside bind arrives as
			// InvocationTargetException and is wrapped like any other reflective failure.
			publish.invoke(null, token, values, color, link, classify);
			if (closed) {
				compiled.clear();
			}
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Glint relay", failure);
		}
	}

	void restore() throws UnmodifiableClassException {
		// The session is closed before clearing, so any later non-null style throws; the relay is
		// cleared before the game classes are restored.
		closed = true;
		setStyle(null);
		installation.restore();
	}
}
