/*
 * Recolours one row of the game's overlay texture to a caller's hit tint and passes the tint to a
 * relay for armor, restoring the row when cleared. Method handles for the client, renderer and
 * overlay texture are bound once by release. Release "26.4" writes a fresh 16x1 image into the GPU
 * texture. Other releases edit the texture's NativeImage in place and upload it, keeping the
 * original row pixels to put back. The relay class is loaded or defined beside
 * neutron.bridge.Bridge, class patches come from HitColorPatch, and restore stops further tinting,
 * clears the tint and undoes the patches.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.G2mHitColor;

final class HitColorHooks implements G2mHitColor {
	/**
	 * HURT_ROW is the row index edited, OVERLAY_WIDTH the number of pixels written in it, and
	 * VANILLA_HURT_PIXEL the value written back on the GPU path, which has no pixel read to save
	 * from.
	 */
	private static final int
			HURT_ROW = 3,
			OVERLAY_WIDTH = 16,
			VANILLA_HURT_PIXEL = 0xB2FF0000;

	private final long token = ThreadLocalRandom.current().nextLong();
	private final MethodHandle client, renderer, overlay, texture, pixels, read, write, upload;
	private final MethodHandle armor;
	private final MethodHandle imageConstructor, closeImage, getDevice, encoder, viewTexture;
	private final VisualInstallation installation;
	/**
	 * True only on "1.20.1"; selects getPixelRGBA/setPixelRGBA and the red/blue swap in
	 * overlayPixel.
	 */
	private final boolean abgr;
	/**
	 * Holds the texture object last edited, compared by identity; saved is used only on the CPU
	 * path and rowPixel only on the GPU path.
	 */
	private Object editedTexture;
	private int[] saved;
	private int rowPixel;
	private boolean detached;

	HitColorHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
		abgr = host.releaseId().equals("1.20.1");
		// On "26.4" imageConstructor is non-null and the pixels and read handles are null; setTint
		// and clearTint use imageConstructor to pick the path.
		var gpuOverlay = host.releaseId().equals("26.4");
		var bindings = new MemberBindings(host, names);
		var mc = "net/minecraft/client/Minecraft";
		var textures = "net/minecraft/client/renderer/texture/";
		var image = "com/mojang/blaze3d/platform/NativeImage";
		client = bindings.bind(mc + "#getInstance()L" + mc + ";", MemberBindings.Kind.STATIC);
		renderer = bindings.bind(mc + "#gameRenderer", MemberBindings.Kind.GET);
		overlay = bindings.bind("net/minecraft/client/renderer/GameRenderer#overlayTexture()L"
				+ textures + "OverlayTexture;", MemberBindings.Kind.VIRTUAL);
		var pearl = "com/mojang/renderpearl/api/";
		var view = pearl + "textures/GpuTextureView";
		var gpu = pearl + "textures/GpuTexture";
		var device = pearl + "device/GpuDevice";
		var commands = pearl + "commands/CommandEncoder";
		texture = bindings.bind(textures + (gpuOverlay
				? "OverlayTexture#getTextureView()L" + view + ";" : "OverlayTexture#texture"),
				gpuOverlay ? MemberBindings.Kind.VIRTUAL : MemberBindings.Kind.GET);
		pixels = gpuOverlay ? null : bindings.bind(textures + "DynamicTexture#getPixels()L"
				+ image + ";", MemberBindings.Kind.VIRTUAL);
		upload = bindings.bind(gpuOverlay
				? image + "#writeToGpuTexture(L" + commands + ";L" + gpu + ";IIII)V"
				: textures + "DynamicTexture#upload()V", MemberBindings.Kind.VIRTUAL);
		imageConstructor = gpuOverlay ? bindings.bind(image + "#<init>(IIZ)V", MemberBindings.Kind.CONSTRUCTOR) : null;
		closeImage = gpuOverlay ? bindings.bind(image + "#close()V", MemberBindings.Kind.VIRTUAL) : null;
		getDevice = gpuOverlay ? bindings.bind(
				"com/mojang/blaze3d/systems/RenderSystem#getDevice()L" + device + ";",
				MemberBindings.Kind.STATIC) : null;
		encoder = gpuOverlay ? bindings.bind(device + "#createCommandEncoder()L" + commands + ";",
				MemberBindings.Kind.VIRTUAL) : null;
		viewTexture = gpuOverlay ? bindings.bind(view + "#texture()L" + gpu + ";",
				MemberBindings.Kind.VIRTUAL) : null;
		var suffix = abgr ? "RGBA" : "";
		read = gpuOverlay ? null : bindings.bind(image + "#getPixel" + suffix + "(II)I", MemberBindings.Kind.VIRTUAL);
		write = bindings.bind(image + "#setPixel" + suffix + "(III)V", MemberBindings.Kind.VIRTUAL);
		var loader = host.clientClass().getClassLoader();
		var anchor = Class.forName("neutron.bridge.Bridge", false, loader);
		Class<?> relay;
		var relayName = "neutron/bridge/HitColorRelay".replace('/', '.');
		// Locking the anchor stops two instances in one loader from both defining the relay class,
		// which would fail on the second defineClass.
		synchronized (anchor) {
			try {
				relay = Class.forName(relayName, false, loader);
			} catch (ClassNotFoundException absent) {
				try (var input = HitColorHooks.class.getResourceAsStream("/neutron/bridge/HitColorRelay.class")) {
					if (input == null) {
						throw new IOException("Missing armor tint relay", absent);
					}
					relay = MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(input.readAllBytes());
				}
			}
		}
		// publicLookup can only reach bind if the relay class and its bind method are public.
		armor = MethodHandles.publicLookup().unreflect(relay.getMethod("bind", long.class, int.class));
		installation = new VisualInstallation(host.instrumentation(), bindings,
				names, token, HitColorPatch.patches(host.releaseId()));
	}

	void install() throws UnmodifiableClassException {
		installation.install();
	}

	// Inverts alpha and, for ABGR images, swaps the red and blue channels.
	static int overlayPixel(int argb, boolean abgr) {
		// Example: 0xFF112233 becomes 0x00112233; with abgr the kept bits 0x00002200, blue moved
		// up as 0x00330000 and red moved down as 0x11 give 0x00332211.
		var color = argb ^ 0xFF000000;
		return abgr ? (color & 0xFF00FF00) | ((color & 0xFF) << 16) | ((color >>> 16) & 0xFF) : color;
	}

	@Override
	public void setTint(int argb, boolean includeArmor) {
		// After restore, tint requests do nothing.
		if (detached) {
			return;
		}
		// The overlay texture is looked up again on every call, so a replaced texture is detected
		// by identity.
		var current = MemberBindings.call(texture, MemberBindings.call(overlay,
				MemberBindings.call(renderer, MemberBindings.call(client))));
		var pixel = overlayPixel(argb, abgr);
		if (imageConstructor != null) {
			// Uploads only when the texture object or the pixel value has changed, so repeating
			// the same tint costs no GPU write.
			if (editedTexture != current || rowPixel != pixel) {
				uploadRow(current, pixel);
			}
			editedTexture = current;
			rowPixel = pixel;
			// Sending 0 when armor is excluded matches what clearTint sends.
			MemberBindings.call(armor, token, includeArmor ? argb : 0);
			return;
		}
		var image = MemberBindings.call(pixels, current);
		// The original row is read only the first time a texture is seen; later calls would
		// otherwise save already-tinted pixels as the original.
		if (current != editedTexture) {
			var original = new int[OVERLAY_WIDTH];
			for (var x = 0; x < original.length; x++) {
				original[x] = (int) MemberBindings.call(read, image, x, HURT_ROW);
			}
			editedTexture = current;
			saved = original;
		}
		// saved always holds OVERLAY_WIDTH pixels here, so every column of the row is overwritten.
		for (var x = 0; x < saved.length; x++) {
			MemberBindings.call(write, image, x, HURT_ROW, pixel);
		}
		MemberBindings.call(upload, current);
		MemberBindings.call(armor, token, includeArmor ? argb : 0);
	}

	private void uploadRow(Object view, int pixel) {
		// A 16x1 image is built for each upload and closed in finally even if the write fails.
		var image = MemberBindings.call(imageConstructor, OVERLAY_WIDTH, 1, false);
		try {
			for (var x = 0; x < OVERLAY_WIDTH; x++) {
				MemberBindings.call(write, image, x, 0, pixel);
			}
			// Device, encoder and GPU texture are fetched per upload; the last int argument is
			// HURT_ROW, the row also edited on the CPU path.
			MemberBindings.call(upload, image, MemberBindings.call(encoder, MemberBindings.call(getDevice)),
					MemberBindings.call(viewTexture, view), 0, 0, 0, HURT_ROW);
		} finally {
			MemberBindings.call(closeImage, image);
		}
	}

	@Override
	public void clearTint() {
		// The armor tint is cleared even when no texture was ever edited.
		MemberBindings.call(armor, token, 0);
		if (editedTexture == null) {
			return;
		}
		var current = MemberBindings.call(texture, MemberBindings.call(overlay,
				MemberBindings.call(renderer, MemberBindings.call(client))));
		// Writes back only if the edited texture is still the active one; otherwise the state is
		// just dropped.
		if (editedTexture == current) {
			if (imageConstructor != null) {
				uploadRow(current, VANILLA_HURT_PIXEL);
			} else {
				var image = MemberBindings.call(pixels, current);
				for (var x = 0; x < saved.length; x++) {
					MemberBindings.call(write, image, x, HURT_ROW, saved[x]);
				}
				MemberBindings.call(upload, current);
			}
		}
		// Clearing both lets the next setTint read a fresh original row.
		editedTexture = null;
		saved = null;
	}

	void restore() throws UnmodifiableClassException {
		// Set first so setTint stays inert; finally restores the game classes even when clearing
		// the tint fails.
		detached = true;
		try {
			clearTint();
		} finally {
			installation.restore();
		}
	}
}
