/*
 * Decides whether a terrain feature may run, or names the other mod or shader state that blocks
 * it. detect scans loaded client classes for known marker classes, prefers the mod loader's own
 * mod list when it can be reached, and builds a reflective shader-pack query only when the "iris"
 * id is present. The presence of each mod is captured once in the constructor, while the shader
 * supplier is asked again on every shader(true) call. terrainConflict applies its checks in a
 * fixed order.
 */
package neutron.adapter.common.visual;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import neutron.spi.Host;

/**
 * Mutually exclusive rendering ownership. A present owning mod or an unconfirmed shader state
 * rejects; unknown mod presence proceeds.
 */
final class VisualOwners {
    /**
     * For mods, terrainConflict treats UNKNOWN like ABSENT, but shader() maps an UNKNOWN "iris" id
     * to Shader.UNKNOWN, which blocks.
     */
    enum Presence { PRESENT, ABSENT, UNKNOWN }
    enum Shader { INACTIVE, ACTIVE, UNKNOWN }

    /**
     * Two class names map to each of sodium and iris, so either package layout marks the same id.
     */
    private static final Map<String, String> MARKERS = Map.of(
            "me.pepperbell.continuity.client.ContinuityClient", "continuity",
            "dev.lambdaurora.lambdynlights.LambDynLights", "lambdynlights",
            "net.caffeinemc.mods.sodium.client.SodiumClientMod", "sodium",
            "me.jellysquid.mods.sodium.client.SodiumClientMod", "sodium",
            "net.irisshaders.iris.Iris", "iris",
            "net.coderbot.iris.Iris", "iris");
    /**
     * Captured once, so a mod list that would answer differently later is never consulted again.
     */
    private final Presence continuity;
    private final Presence lamb;
    private final Presence sodium;
    private final Presence iris;
    private final Supplier<Shader> shader;

    /**
     * mods is applied exactly once for each of these four ids.
     */
    VisualOwners(Function<String, Presence> mods, Supplier<Shader> shader) {
        continuity = mods.apply("continuity");
        lamb = mods.apply("lambdynlights");
        sodium = mods.apply("sodium");
        iris = mods.apply("iris");
        this.shader = shader;
    }

    /**
     * With canRefresh false the supplier is never called and a present "iris" id yields UNKNOWN,
     * which blocks; only an ABSENT id gives INACTIVE without a query.
     */
    Shader shader(boolean canRefresh) {
        return switch (iris) {
            case PRESENT -> canRefresh ? shader.get() : Shader.UNKNOWN;
            case ABSENT -> Shader.INACTIVE;
            case UNKNOWN -> Shader.UNKNOWN;
        };
    }

    /**
     * Any value other than ACTIVE, INACTIVE included, yields the unknown-ownership text.
     */
    static String shaderReason(Shader shader) {
        return shader == Shader.ACTIVE ? "Iris shader pack active" : "Iris shader ownership unknown";
    }

    /**
     * Falls back to a message naming the mod the feature requires when nothing conflicts; any
     * feature other than CONNECTED_TEXTURES gets the dynamic-lights text.
     */
    String terrainReason(VisualSession.Feature feature, Shader shader) {
        String conflict = terrainConflict(feature, shader);
        if (conflict != null) return conflict;
        return feature == VisualSession.Feature.CONNECTED_TEXTURES
                ? "Requires Continuity" : "Requires LambDynamicLights";
    }

    String terrainConflict(VisualSession.Feature feature, Shader shader) {
        // Checks run in a fixed order: the feature's own mod first, then shader state, then
        // sodium. For example, DYNAMIC_LIGHTS with lamb PRESENT and shader ACTIVE reports the mod,
        // not the shader.
        if (feature == VisualSession.Feature.CONNECTED_TEXTURES && continuity == Presence.PRESENT) {
            return "Continuity already provides connected textures";
        }
        if (feature == VisualSession.Feature.DYNAMIC_LIGHTS && lamb == Presence.PRESENT) {
            return "LambDynamicLights already provides dynamic lights";
        }
        // ACTIVE and UNKNOWN both block, so only a confirmed INACTIVE state lets terrain proceed.
        if (shader != Shader.INACTIVE) return shaderReason(shader);
        if (sodium == Presence.PRESENT) return "Sodium handles terrain rendering";
        return null;
    }

    static VisualOwners detect(Host host) {
        // Only classes defined by the client's own class loader count; markers loaded by any other
        // loader are ignored.
        ClassLoader loader = host.clientClass().getClassLoader();
        Set<String> markers = new HashSet<>();
        for (Class<?> type : host.instrumentation().getAllLoadedClasses()) {
            if (type.getClassLoader() != loader) continue;
            String id = MARKERS.get(type.getName());
            if (id != null) markers.add(id);
        }
        // Under vanilla a missing marker proves absence; under any other loader it only means
        // UNKNOWN.
        Presence missing = host.loader().equals("vanilla") ? Presence.ABSENT : Presence.UNKNOWN;
        Function<String, Presence> fallback =
                id -> markers.contains(id) ? Presence.PRESENT : missing;
        Function<String, Presence> mods = registry(host, loader, fallback);

        // Stays UNKNOWN unless the shader API is reached, so a failed lookup keeps the shader
        // state blocking.
        Supplier<Shader> shader = () -> Shader.UNKNOWN;
        if (mods.apply("iris") == Presence.PRESENT) {
            try {
                // Loaded without initialisation through the client loader; the instance and the
                // query method are resolved once and reused by the supplier.
                Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi",
                        false, loader);
                Object instance = type.getMethod("getInstance").invoke(null);
                Method query = type.getMethod("isShaderPackInUse");
                shader = () -> {
                    try {
                        // Each call invokes the query again, and a failure at that point yields
                        // UNKNOWN instead of throwing.
                        return ((Boolean) query.invoke(instance)) ? Shader.ACTIVE : Shader.INACTIVE;
                    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                        return Shader.UNKNOWN;
                    }
                };
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                host.log("Iris shader state unavailable", e);
            }
        }
        return new VisualOwners(mods, shader);
    }

    private static Function<String, Presence> registry(Host host, ClassLoader loader,
            Function<String, Presence> fallback) {
        // Chooses the mod-list class for each loader; neoforge on 1.20.1 still uses the forge
        // package.
        String api = switch (host.loader()) {
            case "fabric" -> "net.fabricmc.loader.api.FabricLoader";
            case "quilt" -> "org.quiltmc.loader.api.QuiltLoader";
            case "forge" -> "net.minecraftforge.fml.ModList";
            case "neoforge" -> "1.20.1".equals(host.releaseId())
                    ? "net.minecraftforge.fml.ModList" : "net.neoforged.fml.ModList";
            default -> null;
        };
        // Loaders without a mapping, vanilla included, rely only on the marker scan.
        if (api == null) return fallback;
        try {
            Class<?> type = Class.forName(api, false, loader);
            // ModList-style classes use isLoaded and get; the others use isModLoaded and
            // getInstance.
            return registry(type, api.endsWith("ModList"), fallback);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            host.log("Visual mod list unavailable, using loaded game classes", e);
            return fallback;
        }
    }

    static Function<String, Presence> registry(Class<?> type, boolean fml,
            Function<String, Presence> fallback) throws ReflectiveOperationException {
        Method query = type.getMethod(fml ? "isLoaded" : "isModLoaded", String.class);
        // A static query needs no instance; otherwise the no-argument accessor supplies one, once.
        Object instance = Modifier.isStatic(query.getModifiers())
                ? null : type.getMethod(fml ? "get" : "getInstance").invoke(null);
        return id -> {
            try {
                // A definite answer from the loader overrides the marker scan; only a query that
                // throws falls back, for that id alone.
                return ((Boolean) query.invoke(instance, id)) ? Presence.PRESENT : Presence.ABSENT;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                return fallback.apply(id);
            }
        };
    }
}
