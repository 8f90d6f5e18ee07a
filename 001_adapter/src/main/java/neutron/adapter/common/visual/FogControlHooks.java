/*
 * Adjusts the game client's fog distances and colours according to a replaceable Policy, by
 * installing bytecode patches whose calls reach this object through a separately defined relay
 * class. The constructor binds release-specific members (a static fog renderer on 1.20.1,
 * immutable fog parameter objects on 1.21.4, mutable FogData fields on the other releases) and
 * builds the patch list for the installation. setFog publishes filter and cloudColor to the relay
 * under a random token. Patched code then calls filter with an operation code and arguments, and
 * filter classifies the camera's surroundings into a Medium and rescales or recolours the value.
 * install must precede use, and restore clears the policy before removing the patches.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiFunction;
import java.util.function.IntUnaryOperator;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.FogControl;

/**
 * Implements the FogControl port; one instance owns one installation and one relay registration,
 * both keyed by token.
 */
final class FogControlHooks implements FogControl {
    static final String RELAY = "neutron/bridge/FogControlRelay";
    static final String CAMERA = "net/minecraft/client/Camera";
    static final String ENTITY = "net/minecraft/world/entity/Entity";
    static final String LIVING = "net/minecraft/world/entity/LivingEntity";
    static final String LEVEL = "net/minecraft/world/level/Level";
    static final String PARAMETERS = "net/minecraft/client/renderer/FogParameters";
    static final String FOG_DATA = "net/minecraft/client/renderer/fog/FogData";
    /**
     * Field order matters: filter addresses these by index, where 0 and 2 take the policy's start
     * factor, 2 and 3 change only for Medium.DISTANCE, and 5 is scaled by the cloud density.
     */
    static final String[] DISTANCES = {"environmentalStart", "environmentalEnd", "renderDistanceStart",
                                       "renderDistanceEnd", "skyEnd", "cloudEnd"};
    static final String LEGACY = "net/minecraft/client/renderer/FogRenderer";

    /**
     * Random per instance and passed to both the relay and the installation, so that only this
     * instance's callbacks serve its patches.
     */
    private final long token = ThreadLocalRandom.current().nextLong();
    private final VisualInstallation installation;
    private final Method publish;
    private final MethodHandle fluid;
    private final MethodHandle entity;
    private final MethodHandle hasEffect;
    private final MethodHandle level;
    private final MethodHandle dimension;
    private final Object blindness;
    private final Object darkness;
    private final Object overworld;
    private final Object end;
    private final Object minecraft;
    private final Object noFog;
    private final Class<?> living;
    /**
     * Both arrays are indexed like the chosen field list; read is empty on 1.20.1 and write is
     * empty on 1.21.4, so code for those releases must not index the empty one.
     */
    private final MethodHandle[] read;
    private final MethodHandle[] write;
    private final MethodHandle parameters;
    private final MethodHandle getColor;
    private final MethodHandle setVector;
    private final MethodHandle getAlpha;
    private final MethodHandle linearColor;
    private final MethodHandle cloudVector;
    private final MethodHandle[] vectorComponents;
    /**
     * True for releases whose id starts with "26.", where the tint target is FogData's color
     * rather than an argument.
     */
    private final boolean split;
    private final MethodHandle getCloudFog;
    private final MethodHandle setCloudFog;
    private final MethodHandle getCloudEnd;
    private final MethodHandle setCloudEnd;
    /**
     * Volatile because render hooks read it while setFog may replace it; each callback copies it
     * once into a local so one call sees a single policy.
     */
    private volatile Policy policy;
    /**
     * Marker pushed on the cloud stack when nothing was changed, so every begin still has exactly
     * one entry for its end to pop.
     */
    private static final Object CLOUD_UNCHANGED = new Object();
    /**
     * Saved cloud fog state, pushed by beginClouds and popped by endClouds in last-in-first-out
     * order.
     */
    private final ArrayDeque<Object> cloudScopes = new ArrayDeque<>();

    /**
     * Everything is bound eagerly, so a missing member fails construction with
     * ReflectiveOperationException instead of failing later inside a render hook.
     */
    FogControlHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
        MemberBindings bindings = new MemberBindings(host, names);
        String release = host.releaseId();
        boolean v1201 = release.equals("1.20.1"), v1214 = release.equals("1.21.4");
        split = release.startsWith("26.");
        fluid = bindings.bind(CAMERA + (release.equals("26.4") ? "#getFogType" : "#getFluidInCamera") + "()Lnet/minecraft/world/level/material/FogType;", MemberBindings.Kind.VIRTUAL);
        entity = bindings.bind(CAMERA + (v1201 || v1214 ? "#getEntity()" : "#entity()") + ref(ENTITY), MemberBindings.Kind.VIRTUAL);
        living = bindings.type(LIVING);
        hasEffect = bindings.bind(LIVING + "#hasEffect(" + ref(v1201 ? "net/minecraft/world/effect/MobEffect" : "net/minecraft/core/Holder") + ")Z", MemberBindings.Kind.VIRTUAL);
        blindness = MemberBindings.call(bindings.bind("net/minecraft/world/effect/MobEffects#BLINDNESS", MemberBindings.Kind.GET_STATIC));
        darkness = MemberBindings.call(bindings.bind("net/minecraft/world/effect/MobEffects#DARKNESS", MemberBindings.Kind.GET_STATIC));
        String mc = "net/minecraft/client/Minecraft", level = "net/minecraft/world/level/Level";
        minecraft = MemberBindings.call(bindings.bind(mc + "#getInstance()" + ref(mc), MemberBindings.Kind.STATIC));
        this.level = bindings.bind(mc + "#level", MemberBindings.Kind.GET);
        dimension = bindings.bind(level + "#dimension()Lnet/minecraft/resources/ResourceKey;", MemberBindings.Kind.VIRTUAL);
        overworld = MemberBindings.call(bindings.bind(level + "#OVERWORLD", MemberBindings.Kind.GET_STATIC));
        end = MemberBindings.call(bindings.bind(level + "#END", MemberBindings.Kind.GET_STATIC));

        // 1.20.1 writes three static colour fields, 1.21.4 reads the seven constructor values of
        // FogParameters, and other releases read and write the six FogData distances.
        String[] fields = v1201 ? new String[] {"fogRed", "fogGreen", "fogBlue"}
                : v1214 ? new String[] {"start", "end", "shape", "red", "green", "blue", "alpha"}
                : DISTANCES;
        String owner = v1201 ? LEGACY : v1214 ? PARAMETERS : FOG_DATA;
        this.read = new MethodHandle[v1201 ? 0 : fields.length];
        this.write = new MethodHandle[v1214 ? 0 : fields.length];
        for (int i = 0; i < fields.length; i++) {
            if (!v1201) read[i] = bindings.bind(owner + "#" + fields[i], MemberBindings.Kind.GET);
            if (!v1214) write[i] = bindings.bind(owner + "#" + fields[i], v1201 ? MemberBindings.Kind.SET_STATIC : MemberBindings.Kind.SET);
        }
        // FogParameters values are only read, so on 1.21.4 filter and beginClouds build a
        // replacement through this constructor instead of mutating.
        parameters = v1214 ? bindings.bind(PARAMETERS + "#<init>(FFLcom/mojang/blaze3d/shaders/FogShape;FFFF)V", MemberBindings.Kind.CONSTRUCTOR) : null;
        String system = "com/mojang/blaze3d/systems/RenderSystem";
        getCloudFog = v1201 ? bindings.bind(system + "#getShaderFogStart()F", MemberBindings.Kind.STATIC)
                : v1214 ? bindings.bind(system + "#getShaderFog()" + ref(PARAMETERS), MemberBindings.Kind.STATIC) : null;
        setCloudFog = v1201 ? bindings.bind(system + "#setShaderFogStart(F)V", MemberBindings.Kind.STATIC)
                : v1214 ? bindings.bind(system + "#setShaderFog(" + ref(PARAMETERS) + ")V", MemberBindings.Kind.STATIC) : null;
        getCloudEnd = v1201 ? bindings.bind(system + "#getShaderFogEnd()F", MemberBindings.Kind.STATIC) : null;
        setCloudEnd = v1201 ? bindings.bind(system + "#setShaderFogEnd(F)V", MemberBindings.Kind.STATIC) : null;
        noFog = v1214 ? MemberBindings.call(bindings.bind(PARAMETERS + "#NO_FOG", MemberBindings.Kind.GET_STATIC)) : null;
        getColor = split ? bindings.bind(FOG_DATA + "#color", MemberBindings.Kind.GET) : null;
        // Only on 26.3 and 26.4 does rgb convert colours through this method; elsewhere it divides
        // the byte channels by 255 itself.
        linearColor = release.equals("26.3") || release.equals("26.4") ? bindings.bind("net/minecraft/util/ARGB#vector3fFromRGB24(I)Lorg/joml/Vector3f;", MemberBindings.Kind.STATIC) : null;
        cloudVector = v1201 ? bindings.bind("net/minecraft/world/phys/Vec3#<init>(DDD)V", MemberBindings.Kind.CONSTRUCTOR) : null;

        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        ClassLoader loader = host.clientClass().getClassLoader();
        if (v1201) {
            this.getAlpha = null;
            this.setVector = null;
            this.vectorComponents = null;
        } else {
            // The vector class is loaded through the client's loader with initialization off,
            // since the public lookup must resolve it from the game's own classes.
            Class<?> vector = Class.forName("org.joml.Vector4f", false, loader);
            this.setVector = lookup.findVirtual(vector, "set", MethodType.methodType(vector, float.class, float.class, float.class, float.class));
            this.getAlpha = lookup.findVirtual(vector, "w", MethodType.methodType(float.class));
            if (linearColor == null) {
                this.vectorComponents = null;
            } else {
                // Component getters are looked up on whatever type the conversion method returns,
                // so they match that release's vector class.
                Class<?> rgb = linearColor.type().returnType();
                this.vectorComponents = new MethodHandle[] {
                        lookup.findVirtual(rgb, "x", MethodType.methodType(float.class)),
                        lookup.findVirtual(rgb, "y", MethodType.methodType(float.class)),
                        lookup.findVirtual(rgb, "z", MethodType.methodType(float.class)) };
            }
        }
        // The relay's static bind(long, BiFunction, IntUnaryOperator) is the only channel through
        // which setFog reaches patched code.
        publish = relay(loader).getMethod("bind", long.class, BiFunction.class, IntUnaryOperator.class);
        installation = new VisualInstallation(host.instrumentation(), bindings, names, token, patches(release));
    }

    /**
     * Each entry pairs a target method with an operation number matching the codes filter branches
     * on, plus an optional call or field operand, a receiver type and a hit count.
     */
    static List<VisualPatch> patches(String release) {
        String cam = "L" + CAMERA + ";";
        if (release.equals("1.20.1")) {
            String setup = LEGACY + "#setupFog(" + cam + ref(LEGACY + "$FogMode") + "FZF)V";
            String color = LEGACY + "#setupColor(" + cam + "FLnet/minecraft/client/multiplayer/ClientLevel;IF)V";
            String cloud = "net/minecraft/client/renderer/LevelRenderer#renderClouds(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FDDD)V";
            return List.of(
                    patch(setup, 2, "com/mojang/blaze3d/systems/RenderSystem#setShaderFogStart(F)V", null, 1),
                    patch(setup, 3, "com/mojang/blaze3d/systems/RenderSystem#setShaderFogEnd(F)V", null, 1),
                    patch(color, 4, "com/mojang/blaze3d/systems/RenderSystem#clearColor(FFFF)V", null, 2),
                    patch(cloud, 7, null, null, 1),
                    patch(cloud, 6, "net/minecraft/client/multiplayer/ClientLevel#getCloudColor(F)Lnet/minecraft/world/phys/Vec3;",
                            "net/minecraft/world/phys/Vec3", 1));
        }
        // Shared by the 1.21.4 and later branches; the method name and descriptor are appended per
        // release.
        String cloud = "net/minecraft/client/renderer/CloudRenderer#";
        if (release.equals("1.21.4")) {
            String setup = LEGACY + "#setupFog(" + cam + ref(LEGACY + "$FogMode") + "Lorg/joml/Vector4f;FZF)L" + PARAMETERS + ";";
            String draw = cloud + "render(ILnet/minecraft/client/CloudStatus;FLorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/world/phys/Vec3;F)V";
            String clear = LEGACY + "#computeFogColor(" + cam + "FLnet/minecraft/client/multiplayer/ClientLevel;IF)Lorg/joml/Vector4f;";
            return List.of(
                    patch(setup, 1, null, PARAMETERS, 2),
                    patch(clear, 9, null, null, 1),
                    patch(draw, 7, null, null, 1),
                    patch(draw, 5, null, null, 1));
        }
        // 1.21.11 returns a Vector4f from setupFog and takes one fewer int in the cloud method, so
        // both descriptors depend on this flag.
        boolean inline = release.equals("1.21.11");
        String setup = "net/minecraft/client/renderer/fog/FogRenderer#setupFog(" + cam + "ILnet/minecraft/client/DeltaTracker;FLnet/minecraft/client/multiplayer/ClientLevel;"
                + (release.equals("26.4") ? "Z)" : ")") + (inline ? "Lorg/joml/Vector4f;" : "L" + FOG_DATA + ";");
        // Only 26.3 and 26.4 name the cloud method prepare.
        String method = release.equals("26.3") || release.equals("26.4") ? "prepare" : "render";
        String cloudArgs = inline ? "FLnet/minecraft/world/phys/Vec3;JF" : "FILnet/minecraft/world/phys/Vec3;JF";
        return List.of(
                patch(setup, 0, inline ? FOG_DATA + "#renderDistanceEnd" : null, FOG_DATA, 1),
                patch(cloud + method + "(ILnet/minecraft/client/CloudStatus;" + cloudArgs + ")V", 5, null, null, 1));
    }

    private static VisualPatch patch(String method, int operation, String operand, String receiver, int hits) {
        return new VisualPatch(VisualSession.Feature.FOG_CONTROL, method, VisualPatch.Kind.FOG_CONTROL, operand, receiver, operation, hits);
    }

    // Object type descriptor for an internal class name.
    private static String ref(String name) {
        return "L" + name + ";";
    }

    /**
     * Reuses the relay if the client loader already has it; otherwise its bytes are read from this
     * jar and defined into the same package as neutron.bridge.Bridge.
     */
    private static Class<?> relay(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Class<?> anchor = Class.forName("neutron.bridge.Bridge", false, loader);
        // Locking on the anchor class keeps two callers from both finding the relay absent and
        // both trying to define it.
        synchronized (anchor) {
            try {
                return Class.forName(RELAY.replace('/', '.'), false, loader);
            } catch (ClassNotFoundException absent) {
                try (InputStream input = FogControlHooks.class.getResourceAsStream("/" + RELAY + ".class")) {
                    // The original lookup failure is kept as the cause so both problems are
                    // reported.
                    if (input == null) throw new IOException("Missing fog control relay", absent);
                    return MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(input.readAllBytes());
                }
            }
        }
    }

    void install() throws UnmodifiableClassException {
        installation.install();
    }

    /**
     * The callbacks are withdrawn from the relay before the patches are removed, so none reaches
     * this instance afterwards.
     */
    void restore() throws UnmodifiableClassException {
        setFog(null);
        installation.restore();
    }

    /**
     * A null policy publishes null callbacks for this token; any other policy publishes this
     * instance's filter and cloudColor.
     */
    @Override
    public void setFog(Policy next) {
        policy = next;
        try {
            publish.invoke(null, token, next == null ? null : (BiFunction<Integer, Object[], Object>) this::filter,
                    next == null ? null : (IntUnaryOperator) this::cloudColor);
        } catch (ReflectiveOperationException failure) { throw new IllegalStateException("Fog control relay", failure); }
    }

    /**
     * Keeps the alpha byte of the incoming colour and replaces only RGB; for example 0x80112233
     * with a policy colour 0x445566 gives 0x80445566, while a negative policy colour returns the
     * input unchanged.
     */
    private int cloudColor(int vanilla) {
        Policy current = policy;
        int rgb = current == null ? -1 : current.color(Medium.CLOUD);
        return rgb < 0 ? vanilla : vanilla & 0xff000000 | rgb;
    }

    /**
     * Returns null when the fog should not be touched: a fluid other than those listed, or no
     * loaded level.
     */
    private Medium medium(Object camera) {
        Object viewer = MemberBindings.call(entity, camera);
        Object material = MemberBindings.call(fluid, camera);
        // Powder snow and lava win over blindness and darkness, which in turn win over water, so
        // an effect changes fog under water but not inside lava.
        if (material instanceof Enum<?> type) {
            if (type.name().equals("POWDER_SNOW")) return Medium.POWDER_SNOW;
            if (type.name().equals("LAVA")) return Medium.LAVA;
            if (living.isInstance(viewer)) {
                if ((Boolean) MemberBindings.call(hasEffect, viewer, blindness)) return Medium.BLINDNESS;
                if ((Boolean) MemberBindings.call(hasEffect, viewer, darkness)) return Medium.DARKNESS;
            }
            if (type.name().equals("WATER")) return Medium.WATER;
            // A material that is not an enum skips these checks and is judged by dimension alone.
            if (!type.name().equals("NONE")) return null;
        }
        Object world = MemberBindings.call(level, minecraft);
        if (world == null) return null;
        Object key = MemberBindings.call(dimension, world);
        // The overworld and the end count as DISTANCE, where distanceStart applies; every other
        // dimension counts as DIMENSION.
        return overworld.equals(key) || end.equals(key) ? Medium.DISTANCE : Medium.DIMENSION;
    }

    /**
     * args[0] is the value being filtered and, for medium-based operations, args[1] is the camera;
     * the return value replaces the original, and operations 4, 7 and 8 return null.
     */
    private Object filter(int operation, Object[] args) {
        Policy current = policy;
        Object value = args[0];
        // With no policy, or the shared no-fog parameters on operation 1, the value passes
        // through, so disabled fog stays disabled; a cloud scope end still pops its entry.
        if (operation != 8 && (current == null || (value == noFog && operation == 1))) return value;
        if (operation == 7) { // cloud scope begin
            beginClouds(current.density(Medium.CLOUD));
            return null;
        }
        if (operation == 8) { // cloud scope end
            endClouds();
            return null;
        }
        // Operation 6 replaces the cloud colour with a new vector built from the policy's cloud
        // colour in the 0 to 1 range.
        if (operation == 6) {
            int rgb = current.color(Medium.CLOUD);
            if (rgb < 0) return value;
            float[] channels = rgb(rgb);
            return MemberBindings.call(cloudVector, (double) channels[0], (double) channels[1], (double) channels[2]);
        }
        Medium medium = medium(args[1]);
        if (medium == null) return value;
        float density = current.density(medium);
        // The start factor applies only to DISTANCE; every other medium uses 1, which leaves the
        // start unscaled.
        float start = medium == Medium.DISTANCE ? current.distanceStart() : 1F;
        // Operations 2 and 3 scale a single float; only the start value in operation 2 also takes
        // the start factor.
        if (operation == 2 || operation == 3) return distance((Float) value, density, operation == 2 ? start : 1F);
        int tint = current.color(medium);
        // Operation 9 recolours the vector in place and returns the same object.
        if (operation == 9) {
            if (tint >= 0) tint(value, tint);
            return value;
        }
        // Operation 4 writes the three colour channels straight into the static fields and leaves
        // the original call's value aside.
        if (operation == 4) {
            if (tint >= 0) {
                float[] channels = rgb(tint);
                for (int i = 0; i < channels.length; i++) MemberBindings.call(write[i], channels[i]);
            }
            return null;
        }
        if (operation == 1) {
            // Nothing would change, so the shared object is returned instead of a copy.
            if (density == 1F && start == 1F && tint < 0) return value;
            // Without a tint the original red, green and blue are copied from indices 3 to 5;
            // shape and alpha are always copied.
            float[] channels = tint < 0 ? new float[] { (Float) MemberBindings.call(read[3], value),
                    (Float) MemberBindings.call(read[4], value), (Float) MemberBindings.call(read[5], value) } : rgb(tint);
            return MemberBindings.call(parameters,
                    distance((Float) MemberBindings.call(read[0], value), density, start),
                    distance((Float) MemberBindings.call(read[1], value), density, 1F), MemberBindings.call(read[2], value),
                    channels[0], channels[1], channels[2],
                    MemberBindings.call(read[6], value)
            );
        }
        // Mutates the FogData in place: indices 0 to 4, skipping the render-distance pair unless
        // the medium is DISTANCE.
        if (density != 1F || start != 1F) for (int i = 0; i < 5; i++) {
            if (i == 2 || i == 3) if (medium != Medium.DISTANCE) continue;
            MemberBindings.call(write[i], value, distance((Float) MemberBindings.call(read[i], value), density, i == 0 || i == 2 ? start : 1F));
        }
        // When the policy sets density 0 for darkness or powder snow, the clouds also get density
        // 0, which distance turns into the far value, so cloud fog is lifted with the main fog.
        float clouds = density == 0F && (medium == Medium.DARKNESS || medium == Medium.POWDER_SNOW) ? 0F : current.density(Medium.CLOUD);
        if (clouds != 1F) MemberBindings.call(write[5], value, distance((Float) MemberBindings.call(read[5], value), clouds, 1F));
        // Later releases tint FogData's color vector; 1.21.11 tints the vector passed as args[2].
        if (tint >= 0) tint(split ? MemberBindings.call(getColor, value) : args[2], tint);
        return value;
    }

    /**
     * Writes the new RGB while reading back and keeping the vector's current alpha.
     */
    private void tint(Object vector, int rgb) {
        float[] channels = rgb(rgb);
        MemberBindings.call(setVector, vector, channels[0], channels[1], channels[2], MemberBindings.call(getAlpha, vector));
    }

    /**
     * Saves the current cloud fog before changing it so endClouds can put it back.
     */
    private void beginClouds(float density) {
        if (density == 1F) {
            cloudScopes.push(CLOUD_UNCHANGED);
            return;
        }
        Object previous = MemberBindings.call(getCloudFog);
        // Only 1.20.1 binds the end getter; there the start and end floats are saved together and
        // both rescaled.
        if (getCloudEnd != null) {
            float start = (Float) previous, end = (Float) MemberBindings.call(getCloudEnd);
            cloudScopes.push(new float[] { start, end });
            MemberBindings.call(setCloudFog, distance(start, density, 1F));
            MemberBindings.call(setCloudEnd, distance(end, density, 1F));
        } else {
            // The no-fog object is left untouched and recorded as unchanged; any other parameters
            // are saved, then replaced by a copy with start and end rescaled.
            cloudScopes.push(previous == noFog ? CLOUD_UNCHANGED : previous);
            if (previous != noFog) MemberBindings.call(setCloudFog, MemberBindings.call(parameters,
                    distance((Float) MemberBindings.call(read[0], previous), density, 1F),
                    distance((Float) MemberBindings.call(read[1], previous), density, 1F),
                    MemberBindings.call(read[2], previous), MemberBindings.call(read[3], previous),
                    MemberBindings.call(read[4], previous), MemberBindings.call(read[5], previous),
                    MemberBindings.call(read[6], previous)));
        }
    }

    /**
     * An empty stack yields null from poll, so an unmatched end does nothing.
     */
    private void endClouds() {
        Object previous = cloudScopes.poll();
        if (previous == null || previous == CLOUD_UNCHANGED) return;
        if (previous instanceof float[] bounds) {
            MemberBindings.call(setCloudFog, bounds[0]);
            MemberBindings.call(setCloudEnd, bounds[1]);
        } else MemberBindings.call(setCloudFog, previous);
    }

    /**
     * Divides a distance by the density and multiplies positive results by the start factor; for
     * example 64 with density 0.5 and start 0.25 gives 128 and then 32.
     */
    static float distance(float vanilla, float density, float start) {
        // Zero density would divide by zero, so it maps to a fixed distance of 1,000,000 instead.
        if (density == 0F) return 1_000_000F;
        float scaled = vanilla / density;
        // Zero or negative results are returned without the start factor, so for example -8 with
        // density 2 and start 0.5 gives -4.
        return scaled > 0F ? scaled * start : scaled;
    }

    /**
     * Turns a packed 0xRRGGBB int into three floats; for example 0x336699 gives 0.2, 0.4 and 0.6
     * on the division path.
     */
    private float[] rgb(int rgb) {
        if (linearColor == null) return new float[] { ((rgb >> 16) & 255) / 255F, ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F };
        Object vector = MemberBindings.call(linearColor, rgb);
        return new float[] { (Float) MemberBindings.call(vectorComponents[0], vector),
                (Float) MemberBindings.call(vectorComponents[1], vector), (Float) MemberBindings.call(vectorComponents[2], vector) };
    }
}
