/*
 * The foil colour of releases 26.3 and 26.4, where the glint is drawn by a shader the game picks
 * by name and textured through a matrix it asks the texturing object for. Before the texturing
 * object returns its matrix, patched code passes it through neutron.bridge.FoilColorRelay.matrix
 * (VisualPatch FOIL_MATRIX), and before the shader manager returns a shader it passes it with the
 * two values it was asked by through shader (FOIL_SHADER). The caller's Tint supplies the matrix
 * the tint travels in (FoilTintAccess) and its Shader the shader reading it (FoilColorAccess);
 * each setter publishes both current handles under this instance's token, and with neither set
 * the relay is cleared.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.FoilColorAccess;
import neutron.spi.port.FoilTintAccess;

final class FoilColorHooks implements FoilColorAccess, FoilTintAccess {
    static final String RELAY = "neutron/bridge/FoilColorRelay";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle matrix, shader;
    private volatile Tint tint;
    private volatile Shader choice;

    FoilColorHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, MethodHandle.class, MethodHandle.class);
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        matrix = lookup.findVirtual(FoilColorHooks.class, "matrix",
                MethodType.methodType(Object.class, Object.class, Object.class)).bindTo(this);
        shader = lookup.findVirtual(FoilColorHooks.class, "shader",
                MethodType.methodType(String.class, String.class, Object.class, Object.class)).bindTo(this);
        installation = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                patches(host.releaseId()));
    }

    /** 26.4 names its shader types in the renderpearl API. */
    static List<VisualPatch> patches(String release) {
        String type = release.equals("26.4") ? "com/mojang/renderpearl/api/shaders/ShaderType"
                : "com/mojang/blaze3d/shaders/ShaderType";
        return List.of(
                new VisualPatch(VisualSession.Feature.FOIL_COLOR,
                        "net/minecraft/client/renderer/rendertype/TextureTransform#getMatrix()Lorg/joml/Matrix4f;",
                        VisualPatch.Kind.FOIL_MATRIX, null, null, 0, 1),
                new VisualPatch(VisualSession.Feature.FOIL_COLOR,
                        "net/minecraft/client/renderer/ShaderManager#getShader(Lnet/minecraft/resources/Identifier;L"
                                + type + ";)Ljava/lang/String;",
                        VisualPatch.Kind.FOIL_SHADER, null, null, 0, 1));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    @Override
    public void setShader(Shader next) {
        choice = next;
        republish();
    }

    @Override
    public void setTint(Tint next) {
        tint = next;
        republish();
    }

    private void republish() {
        try {
            publish();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Foil colour relay", failure);
        }
    }

    private void publish() throws ReflectiveOperationException {
        publish.invoke(null, token, tint == null ? null : matrix, choice == null ? null : shader);
    }

    private Object matrix(Object vanilla, Object texturing) {
        Tint current = tint;
        return current == null ? vanilla : current.matrix(vanilla, texturing);
    }

    private String shader(String vanilla, Object first, Object second) {
        Shader current = choice;
        return current == null ? vanilla : current.shader(vanilla, first, second);
    }

    /** Clears the relay before the patches come out. */
    void restore() throws ReflectiveOperationException, UnmodifiableClassException {
        tint = null;
        choice = null;
        publish();
        installation.restore();
    }
}
