/*
 * Lets a caller stop texture animations. The sprite animation ticker's step method gets an entry
 * guard (VisualPatch PAUSE_ANIMATION) that asks neutron.bridge.AtlasAnimationRelay.paused with the
 * ticker and returns before the frame advances when the answer is true. setPaused publishes the
 * caller's predicate under this instance's token, and null withdraws it, which animates every
 * sprite again. available holds until restore, unless the patch has recorded a failure.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.AtlasAnimationAccess;

final class AtlasAnimationHooks implements AtlasAnimationAccess {
    static final String RELAY = "neutron/bridge/AtlasAnimationRelay";
    private static final String TICKER = "net/minecraft/client/renderer/texture/SpriteContents$Ticker#tickAndUpload(II";

    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private boolean closed;

    AtlasAnimationHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        publish = VisualInstallation.relay(host, RELAY).getMethod("bind", long.class, Predicate.class);
        installation = new VisualInstallation(host.instrumentation(), new MemberBindings(host, names), names, token,
                patches(host.releaseId()));
    }

    /**
     * Through 1.21.4 the ticker uploads into the atlas it is bound to; later releases pass the GPU
     * texture, a renderpearl one on 26.4.
     */
    static List<VisualPatch> patches(String release) {
        String texture = release.equals("26.4") ? "com/mojang/renderpearl/api/textures/GpuTexture"
                : "com/mojang/blaze3d/textures/GpuTexture";
        boolean atlasBound = release.equals("1.20.1") || release.equals("1.21.4");
        String method = TICKER + (atlasBound ? "" : "L" + texture + ";") + ")V";
        return List.of(new VisualPatch(VisualSession.Feature.ATLAS_ANIMATION, method,
                VisualPatch.Kind.PAUSE_ANIMATION, null, null, 0, 1));
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    boolean available() {
        return !closed && installation.failure == null;
    }

    @Override
    public void setPaused(Predicate<Object> paused) {
        if (closed && paused != null) throw new IllegalStateException("Atlas animation hooks closed");
        try {
            publish.invoke(null, token, paused);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Atlas animation relay", failure);
        }
    }

    /** Withdraws the predicate before the patch comes out. */
    void restore() throws UnmodifiableClassException {
        setPaused(null);
        closed = true;
        installation.restore();
    }
}
