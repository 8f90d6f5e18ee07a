/*
 * Runs VisualPatch.transform over small classes shaped like the game's particle engine, animate
 * packet handler and fog setup, under a resolver that maps the game's names onto them, loads the
 * patched classes and checks what the relays make of them: the particle session's admission and
 * the Particle Changer's lifetime filter work side by side on VisualRelayV1 under their own
 * tokens, and the fog start argument passes through FogControlRelay with the camera.
 */
package neutron.adapter.common.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.bridge.FogControlRelay;
import neutron.bridge.VisualRelayV1;
import neutron.spi.NameResolver;

class VisualPatchTest {
    /**
     * Three distinct tokens, so the session's admission, the changer's filter and the fog relay
     * can each be bound and unbound separately.
     */
    private static final long SESSION = 11, CHANGER = 22, FOG = 33;

    /** Stands in for the particle engine. */
    public static class Engine {
        public final List<Object> added = new ArrayList<>();
        public final List<Integer> lifetimes = new ArrayList<>();

        /**
         * The admission patch acts on this method: a particle the session refuses never reaches
         * added.
         */
        public void add(Object particle) {
            added.add(particle);
        }

        /**
         * The two-argument form passes ParticleChangerPatch.LIFETIME on. With no filter bound the
         * assertions expect 3 to arrive in lifetimes.
         */
        public void createTrackingEmitter(Object entity, Object particle) {
            createTrackingEmitter(entity, particle, ParticleChangerPatch.LIFETIME);
        }

        public void createTrackingEmitter(Object entity, Object particle, int lifetime) {
            lifetimes.add(lifetime);
        }
    }

    /** Stands in for the particle types. */
    public static class Types {
        /**
         * The changer patches name these two fields by their game names. They resolve here through
         * NAMES.
         */
        public static final Object CRIT = "crit", ENCHANTED_HIT = "enchanted";
    }

    /** Stands in for the packet listener: action 4 is a critical hit, 5 a sharpness one. */
    public static class Listener {
        public final Engine engine = new Engine();

        /**
         * The action is compared with equals, so the boxed Integer 4 or 5 passed by reflection
         * selects the particle type.
         */
        public void handleAnimate(Object action) {
            if (action.equals(4)) engine.createTrackingEmitter(this, Types.CRIT);
            else if (action.equals(5)) engine.createTrackingEmitter(this, Types.ENCHANTED_HIT);
        }
    }

    /** Stands in for the camera, the render system and the fog renderer. */
    public static class Camera {
    }

    public static class Render {
        /**
         * Render is never patched, so the patched Fog and the test share this one static field.
         */
        public static float start;

        public static void setShaderFogStart(float value) {
            start = value;
        }
    }

    public static class Fog {
        public static void setupFog(Camera camera, Object mode, float distance) {
            // A distance of 10 gives 5 as the start that the patched call hands to the relay.
            Render.setShaderFogStart(distance * 0.5F);
        }
    }

    private static final Map<String, String> NAMES = Map.of(
            "net/minecraft/client/particle/ParticleEngine", name(Engine.class),
            "net/minecraft/core/particles/ParticleTypes", name(Types.class),
            "net/minecraft/client/multiplayer/ClientPacketListener", name(Listener.class),
            "net/minecraft/client/Camera", name(Camera.class),
            "com/mojang/blaze3d/systems/RenderSystem", name(Render.class),
            "net/minecraft/client/renderer/FogRenderer", name(Fog.class));

    /** Game names to the stand-ins; the game classes the stand-ins take as Object map to Object. */
    private final NameResolver names = TestGame.names(NAMES);

    /**
     * Passing null for both functions clears each token's binding.
     */
    @AfterEach
    void unbind() {
        VisualRelayV1.bind(SESSION, null, null);
        VisualRelayV1.bind(CHANGER, null, null);
        FogControlRelay.bind(FOG, null, null);
    }

    @Test
    void admissionAndChangerShareTheRelay() throws Exception {
        // Only the shipped 1.21.4 patches for the PARTICLES feature are used, which covers the
        // session's admission on add.
        List<VisualPatch> particles = VisualPatch.forRelease("1.21.4").stream()
                .filter(patch -> patch.feature() == VisualSession.Feature.PARTICLES).toList();
        String handler = "net/minecraft/client/multiplayer/ClientPacketListener#handleAnimate("
                + "Lnet/minecraft/network/protocol/game/ClientboundAnimatePacket;)V";
        // One changer patch per particle field, each with its own channel constant. The filter
        // receives that constant and can tell a critical hit from a sharpness one.
        List<VisualPatch> changer = List.of(
                new VisualPatch(VisualSession.Feature.PARTICLE_CHANGER, handler, VisualPatch.Kind.CHANGER,
                        "net/minecraft/core/particles/ParticleTypes#CRIT", null, ParticleChangerHooks.CRITICAL, 1),
                new VisualPatch(VisualSession.Feature.PARTICLE_CHANGER, handler, VisualPatch.Kind.CHANGER,
                        "net/minecraft/core/particles/ParticleTypes#ENCHANTED_HIT", null, ParticleChangerHooks.SHARPNESS, 1));
        Patched loader = new Patched();
        // Engine is patched under the session token and Listener under the changer token, so each
        // patch reads its own binding.
        loader.add(Engine.class, particles, SESSION);
        loader.add(Listener.class, changer, CHANGER);
        // Listener is loaded through Patched, so its reference to Engine also resolves through
        // Patched, and the engine it builds is the patched one.
        Object listener = loader.loadClass(Listener.class.getName()).getConstructor().newInstance();
        Object engine = listener.getClass().getField("engine").get(listener);

        // Admission refuses only "smoke".
        VisualRelayV1.bind(SESSION, null, particle -> !particle.equals("smoke"));
        // The lifetime filter doubles CRITICAL only. Action 4 gives 3*2 = 6, and action 5 keeps 3.
        VisualRelayV1.bind(CHANGER,
                (channel, vanilla) -> channel == ParticleChangerHooks.CRITICAL ? vanilla * 2 : vanilla, null);
        var add = engine.getClass().getMethod("add", Object.class);
        add.invoke(engine, "flame");
        add.invoke(engine, "smoke");
        var animate = listener.getClass().getMethod("handleAnimate", Object.class);
        animate.invoke(listener, 4);
        animate.invoke(listener, 5);
        assertEquals(List.of("flame"), engine.getClass().getField("added").get(engine));
        assertEquals(List.of(6, 3), engine.getClass().getField("lifetimes").get(engine));

        // Taking the changer's filter back leaves the session's admission in place.
        VisualRelayV1.bind(CHANGER, null, null);
        // Without the changer's filter, a critical hit goes back to lifetime 3, while "smoke" is
        // still refused by the session's admission.
        animate.invoke(listener, 4);
        add.invoke(engine, "smoke");
        assertEquals(List.of(6, 3, 3), engine.getClass().getField("lifetimes").get(engine));
        assertEquals(List.of("flame"), engine.getClass().getField("added").get(engine));
    }

    @Test
    void fogStartPassesThroughTheRelayWithTheCamera() throws Exception {
        String setup = "net/minecraft/client/renderer/FogRenderer#setupFog(Lnet/minecraft/client/Camera;"
                + "Lnet/minecraft/client/renderer/FogRenderer$FogMode;F)V";
        Patched loader = new Patched();
        // A single FOG_CONTROL patch aims at the setShaderFogStart call inside setupFog. Operation
        // 2 is what the relay function tests for.
        loader.add(Fog.class, List.of(new VisualPatch(VisualSession.Feature.FOG_CONTROL, setup,
                VisualPatch.Kind.FOG_CONTROL, "com/mojang/blaze3d/systems/RenderSystem#setShaderFogStart(F)V",
                null, 2, 1)), FOG);
        Camera camera = new Camera();
        List<Object> cameras = new ArrayList<>();
        // args[0] carries the fog start and args[1] the camera. For operation 2 the start is
        // multiplied by 4.
        FogControlRelay.bind(FOG, (operation, args) -> {
            cameras.add(args[1]);
            return operation == 2 ? (Float) args[0] * 4 : args[0];
        }, null);
        // Worked through: 10 * 0.5 = 5 goes into the relay, 5 * 4 = 20 comes back, and 20 is what
        // reaches setShaderFogStart.
        loader.loadClass(Fog.class.getName()).getMethod("setupFog", Camera.class, Object.class, float.class)
                .invoke(null, camera, null, 10F);
        assertEquals(20F, Render.start);
        assertEquals(List.of(camera), cameras);
    }

    /**
     * Turns a binary name into an internal one, for example
     * neutron.adapter.common.visual.VisualPatchTest$Fog into
     * neutron/adapter/common/visual/VisualPatchTest$Fog.
     */
    private static String name(Class<?> type) {
        return type.getName().replace('.', '/');
    }

    /** Defines the patched stand-ins itself and leaves every other class to the test's loader. */
    private final class Patched extends ClassLoader {
        /**
         * Binary class name to patched bytes. Only the classes put here are defined by this
         * loader.
         */
        private final Map<String, byte[]> classes = new HashMap<>();

        Patched() {
            super(VisualPatchTest.class.getClassLoader());
        }

        void add(Class<?> type, List<VisualPatch> patches, long token) throws IOException {
            // The class file is looked up by its simple binary name relative to its own package,
            // for example VisualPatchTest$Engine.class.
            String file = type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class";
            try (InputStream input = type.getResourceAsStream(file)) {
                classes.put(type.getName(), VisualPatch.transform(name(type), input.readAllBytes(), patches, names, token));
            }
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Holding the per-name lock keeps two threads from defining the same class twice.
            synchronized (getClassLoadingLock(name)) {
                byte[] bytes = classes.get(name);
                // Unpatched classes, including Render and the relays, come from the parent.
                if (bytes == null) return super.loadClass(name, resolve);
                Class<?> loaded = findLoadedClass(name);
                // A second request for a class returns the one already defined, since defining the
                // same name again in one loader fails.
                return loaded != null ? loaded : defineClass(name, bytes, 0, bytes.length);
            }
        }
    }
}
