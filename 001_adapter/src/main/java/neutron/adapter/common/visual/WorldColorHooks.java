/*
 * Connects the world color feature to the running client through bound game members. The
 * constructor resolves members for the host's release, then defines or reuses a relay class in the
 * client's loader, then builds a VisualInstallation from the release's patch list. install and
 * restore apply and undo those patches. colors pushes sky and fog values through the relay.
 * climate reads the camera's dimension and biome, and generation and open read resources from the
 * client. The last published sky, fog and fixed-fog flag are cached, so a repeated colors call
 * with the same inputs publishes nothing.
 */
package neutron.adapter.common.visual;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.WorldColorAccess;

final class WorldColorHooks implements WorldColorAccess {
  static final String RELAY = "neutron/bridge/WorldColorRelay";
  static final String ATTR = "net/minecraft/world/attribute/";
  /**
   * Shared target descriptor for every COLOR_ATTRIBUTE patch built by attribute; the attribute
   * field itself travels as a separate string.
   */
  static final String VALUE =
      ATTR + "EnvironmentAttributeProbe#" + "getValue(Lnet/minecraft/world/attribute/EnvironmentAttribute;F)Ljava/lang/Object;";
  private static final String MC = "net/minecraft/client/Minecraft";
  private static final String LEVEL = "net/minecraft/world/level/Level";
  private static final String BIOME = "net/minecraft/world/level/biome/Biome";
  private static final String ENTITY = "net/minecraft/world/entity/Entity";
  private static final String POS = "net/minecraft/core/BlockPos";
  private static final String PACKS = "net/minecraft/server/packs/resources/";
  /**
   * Random per instance; the same value goes to the installation and to every publish call, so the
   * relay binding and the patches carry one matching number.
   */
  private final long token = ThreadLocalRandom.current().nextLong();
  private final VisualInstallation installation;
  private final Method publish;
  private final Object minecraft;
  private final Object overworld;
  private final Object nether;
  private final Object end;
  private final MethodHandle world;
  private final MethodHandle camera;
  private final MethodHandle dimension;
  private final MethodHandle position;
  private final MethodHandle holder;
  private final MethodHandle biome;
  private final MethodHandle temperature;
  private final MethodHandle climate;
  private final MethodHandle rainfall;
  private final MethodHandle resources;
  private final MethodHandle delegate;
  private final MethodHandle id;
  private final MethodHandle resource;
  private final MethodHandle input;
  private final MethodHandle vectorColor;
  /**
   * -1 stands for "no color". Because the cache starts there, a first colors(-1, -1) call with
   * fixedFog false returns early and publishes nothing.
   */
  private int sky = -1;
  private int fog = -1;
  /**
   * True for 1.20.1 and 1.21.4, the same releases that take the Vec3-based branch of patches.
   */
  private final boolean legacyVectors;
  /**
   * Whether the last publish carried a fixed fog vector for the Nether or End; it is part of the
   * change check in colors.
   */
  private boolean fixedFog;

  WorldColorHooks(Host host, NameResolver names) throws ReflectiveOperationException, IOException {
    var bindings = new MemberBindings(host, names);
    var release = host.releaseId();
    var first = release.equals("1.20.1");
    // Only 1.20.1 and 1.21.4 use the ResourceLocation class name; every other release id gets
    // Identifier, which also shapes the id and resource descriptors below.
    var type = "net/minecraft/resources/" + (first || release.equals("1.21.4") ? "ResourceLocation" : "Identifier");
    // The client singleton is fetched once here and then used as the receiver for world, camera
    // and resources.
    minecraft =
        MemberBindings.call(
            bindings.bind(
                MC + "#" + "getInstance()Lnet/minecraft/client/Minecraft;",
                MemberBindings.Kind.STATIC));
    world = bindings.bind(MC + "#level", MemberBindings.Kind.GET);
    camera =
        bind(
            bindings,
            MC,
            "getCameraEntity",
            "Lnet/minecraft/world/entity/Entity;");
    dimension =
        bind(
            bindings,
            LEVEL,
            "dimension",
            "Lnet/minecraft/resources/ResourceKey;");
    // Dimension keys are captured once and compared with equals in climate and colors.
    overworld =
        MemberBindings.call(
            bindings.bind(
                LEVEL + "#" + "OVERWORLD",
                MemberBindings.Kind.GET_STATIC));
    nether =
        MemberBindings.call(
            bindings.bind(LEVEL + "#" + "NETHER", MemberBindings.Kind.GET_STATIC));
    end =
        MemberBindings.call(
            bindings.bind(LEVEL + "#" + "END", MemberBindings.Kind.GET_STATIC));
    position =
        bind(
            bindings,
            ENTITY,
            "blockPosition",
            "Lnet/minecraft/core/BlockPos;");
    // On 26.4, getBiome is bound on BiomeResolver; every other release binds it on LevelReader.
    var biomeOwner = release.equals("26.4") ? "biome/BiomeResolver" : "LevelReader";
    holder =
        bindings.bind(
            "net/minecraft/world/level/"
                + biomeOwner
                + "#"
                + "getBiome(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/core/Holder;",
            MemberBindings.Kind.VIRTUAL);
    biome = bind(bindings, "net/minecraft/core/Holder", "value", "Ljava/lang/Object;");
    temperature = bind(bindings, BIOME, "getBaseTemperature", "F");
    climate =
        bindings.bind(
            BIOME + "#" + "climateSettings",
            MemberBindings.Kind.GET);
    rainfall =
        bind(
            bindings,
            BIOME + "$" + "ClimateSettings",
            "downfall",
            "F");
    resources =
        bind(
            bindings,
            MC,
            "getResourceManager",
            "Lnet/minecraft/server/packs/resources/ResourceManager;");
    delegate = bindings.bind(PACKS + "ReloadableResourceManager" + "#resources", MemberBindings.Kind.GET);
    // On 1.20.1, ids come from the String constructor; other releases call the static
    // parse(String).
    id =
        bindings.bind(
            type
                + (first
                    ? "#" + "<init>(Ljava/lang/String;)V"
                    : "#" + "parse(Ljava/lang/String;)L" + type + ";"),
            first ? MemberBindings.Kind.CONSTRUCTOR : MemberBindings.Kind.STATIC);
    resource =
        bindings.bind(
            PACKS + "ResourceProvider#" + "getResource(L" + type + ";)Ljava/util/Optional;",
            MemberBindings.Kind.VIRTUAL);
    input = bind(bindings, PACKS + "Resource", "open", "Ljava/io/InputStream;");
    legacyVectors = first || release.equals("1.21.4");
    // Selects the Vec3(double,double,double) constructor on legacy releases and
    // ARGB.vector3fFromRGB24 on 26.3 and 26.4. It is null on all other releases, so colors
    // publishes null vectors there.
    vectorColor =
        legacyVectors
            ? bindings.bind("net/minecraft/world/phys/Vec3" + "#" + "<init>(DDD)V", MemberBindings.Kind.CONSTRUCTOR)
            : release.equals("26.3") || release.equals("26.4")
                ? bindings.bind("net/minecraft/util/ARGB"
                    + "#" + "vector3fFromRGB24(I)Lorg/joml/Vector3f;",
                    MemberBindings.Kind.STATIC)
                : null;
    // Static relay method taking (token, sky, fog, skyVector, fogVector); colors invokes it with a
    // null receiver.
    publish = relay(host).getMethod("bind", long.class, int.class, int.class, Object.class, Object.class);
    installation = new VisualInstallation(host.instrumentation(), bindings, names, token, patches(release));
  }

  static List<VisualPatch> patches(String release) {
    var first = release.equals("1.20.1");
    var second = release.equals("1.21.4");
    if (first || second) {
      var vec = "Lnet/minecraft/world/phys/Vec3;";
      var manager = "Lnet/minecraft/world/level/biome/BiomeManager;";
      // The lambda's descriptor differs by release: 1.20.1 has an extra BiomeManager parameter and
      // a different lambda index.
      var sky =
          "net/minecraft/client/multiplayer/ClientLevel"
              + "#"
              + (first ? "lambda$getSkyColor$11(" + manager : "lambda$getSkyColor$12(")
              + "III)"
              + vec;
      var fog =
          "net/minecraft/client/renderer/FogRenderer"
              + "#"
              + "lambda$"
              + (first ? "setupColor" : "computeFogColor")
              + "$0(Lnet/minecraft/client/multiplayer/ClientLevel;"
              + manager
              + "FIII)"
              + vec;
      // Sky uses channel 0 and fog uses channel 1. The third patch targets the same fog lambda as
      // a COLOR_VECTOR with Vec3 on channel 1, which lines up with the fog vector that colors
      // builds on legacy releases.
      return List.of(
          color(sky, "net/minecraft/world/level/biome/"
              + "Biome#" + "getSkyColor()I", 0),
          color(fog, "net/minecraft/world/level/biome/"
              + "Biome#" + "getFogColor()I", 1),
          new VisualPatch(
              VisualSession.Feature.WORLD_COLORS,
              fog,
              VisualPatch.Kind.COLOR_VECTOR,
              null,
              "net/minecraft/world/phys/Vec3",
              1,
              1));
    }
    // 26.x releases keep SkyRenderState under state/level/; earlier modern releases keep it under
    // state/.
    var sky =
        "net/minecraft/client/renderer/SkyRenderer"
            + "#"
            + "extractRenderState(Lnet/minecraft/client/multiplayer/ClientLevel;F"
            + "Lnet/minecraft/client/Camera;"
            + "L"
            + "net/minecraft/client/renderer/"
            + (release.startsWith("26.") ? "state/level/" : "state/")
            + "SkyRenderState;)V";
    // getBaseColor returns Vector3fc on 26.3 and 26.4 and an int otherwise, so the descriptor must
    // follow the release.
    var fog =
        "net/minecraft/client/renderer/fog/environment/AtmosphericFogEnvironment"
            + "#"
            + "getBaseColor(Lnet/minecraft/client/multiplayer/ClientLevel;"
            + "Lnet/minecraft/client/Camera;IF)"
            + (release.equals("26.3") || release.equals("26.4") ? "Lorg/joml/Vector3fc;" : "I");
    // The fog method gets two attribute patches: FOG_COLOR on channel 1 and SKY_COLOR on channel
    // 0, so both published colors can affect it.
    return List.of(
        attribute(sky, "SKY_COLOR", 0),
        attribute(fog, "FOG_COLOR", 1),
        attribute(fog, "SKY_COLOR", 0));
  }

  private static VisualPatch color(String method, String target, int channel) {
    return new VisualPatch(
        VisualSession.Feature.WORLD_COLORS,
        method,
        VisualPatch.Kind.WORLD_COLOR,
        target,
        null,
        channel,
        1);
  }

  private static VisualPatch attribute(String method, String field, int channel) {
    return new VisualPatch(
        VisualSession.Feature.WORLD_COLORS,
        method,
        VisualPatch.Kind.COLOR_ATTRIBUTE,
        VALUE,
        ATTR + "EnvironmentAttributes" + "#" + field,
        channel,
        1);
  }

  /**
   * Defines the relay inside the client's class loader next to neutron.bridge.Bridge. It reuses
   * the class when it is already loaded, so a second WorldColorHooks shares one relay.
   */
  private static Class<?> relay(Host host) throws ReflectiveOperationException, IOException {
    var loader = host.clientClass().getClassLoader();
    var anchor = Class.forName("neutron.bridge.Bridge", false, loader);
    // Locking on the Bridge class keeps two callers from defining the relay at once; a second
    // definition of the same name in one loader would fail.
    synchronized (anchor) {
      try {
        return Class.forName(RELAY.replace('/', '.'), false, loader);
      } catch (ClassNotFoundException absent) {
        try (var input =
            WorldColorHooks.class.getResourceAsStream("/" + RELAY + ".class")) {
          // The relay bytes are read from this class's own resources; without them no relay can be
          // defined, and the ClassNotFoundException is kept as the cause.
          if (input == null) {
            throw new IOException("Missing world color relay", absent);
          }
          // Lookup.defineClass puts the class in the lookup class's package, which is why Bridge,
          // in the relay's package neutron.bridge, is the anchor.
          return MethodHandles.privateLookupIn(anchor, MethodHandles.lookup())
              .defineClass(input.readAllBytes());
        }
      }
    }
  }

  void install() throws UnmodifiableClassException {
    installation.install();
  }

  void restore() throws UnmodifiableClassException {
    // Published colors are reset to "none" before the patches are undone.
    colors(-1, -1);
    installation.restore();
  }

  @Override
  public Object generation() {
    // Returns the ReloadableResourceManager's resources field read from the client's current
    // resource manager; open takes this value as its generation.
    return MemberBindings.call(delegate, MemberBindings.call(resources, minecraft));
  }

  @Override
  public InputStream open(Object generation, String path) throws IOException {
    // The path is turned into an id, then looked up; an empty Optional becomes a null return
    // instead of an exception.
    var found = ((Optional<?>) MemberBindings.call(resource, generation, MemberBindings.call(id, path))).orElse(null);
    if (found == null) {
      return null;
    }
    // IOException and unchecked failures pass through unchanged; any other Throwable from the
    // handle is wrapped in an IOException whose message is the path.
    try {
      return (InputStream) input.invoke(found);
    } catch (IOException failure) {
      throw failure;
    } catch (RuntimeException | Error failure) {
      throw failure;
    } catch (Throwable failure) {
      throw new IOException(path, failure);
    }
  }

  @Override
  public Climate climate() {
    // Returns null when no level is loaded.
    var level = MemberBindings.call(world, minecraft);
    if (level == null) {
      return null;
    }
    // Nether, End and any other non-overworld dimension report zero temperature and rainfall
    // without looking at a biome.
    var key = MemberBindings.call(dimension, level);
    if (nether.equals(key)) {
      return new Climate(Dimension.NETHER, 0, 0);
    }
    if (end.equals(key)) {
      return new Climate(Dimension.END, 0, 0);
    }
    if (!overworld.equals(key)) {
      return new Climate(Dimension.OTHER, 0, 0);
    }
    // Only the overworld needs a camera entity; without one the result is null rather than a zero
    // climate.
    var view = MemberBindings.call(camera, minecraft);
    if (view == null) {
      return null;
    }
    var position = MemberBindings.call(this.position, view);
    // The biome is read at the camera entity's block position: getBiome gives a Holder, and value
    // unwraps it.
    var current = MemberBindings.call(biome, MemberBindings.call(holder, level, position));
    return new Climate(
        Dimension.OVERWORLD,
        (float) MemberBindings.call(temperature, current),
        (float) MemberBindings.call(rainfall, MemberBindings.call(climate, current)));
  }

  @Override
  public void colors(int sky, int fog) {
    // The dimension is only read on legacy releases, so key stays null elsewhere and fixed is
    // always false there.
    var level = legacyVectors ? MemberBindings.call(world, minecraft) : null;
    var key = level == null ? null : MemberBindings.call(dimension, level);
    // A fog color counts as fixed only when it is non-negative and the level is the Nether or End.
    var fixed = fog >= 0 && (nether.equals(key) || end.equals(key));
    // Skips the relay when nothing changed. Moving between the Overworld and Nether with the same
    // colors still publishes, because fixed flips.
    if (sky == this.sky && fog == this.fog && fixed == fixedFog) {
      return;
    }
    try {
      // Legacy releases never publish a sky vector. Modern releases publish one only when a
      // converter exists and sky is non-negative.
      var skyVector = legacyVectors || vectorColor == null || sky < 0
          ? null
          : MemberBindings.call(vectorColor, sky);
      var fogVector =
          legacyVectors
              ? fixed
                  ? MemberBindings.call(
                      vectorColor,
                      (fog >>> 16 & 0xff) / 255.0,
                      (fog >>> 8 & 0xff) / 255.0,
                      (fog & 0xff) / 255.0)
                  : null
              : vectorColor == null || fog < 0
                  ? null
                  : MemberBindings.call(vectorColor, fog);
      // The cache is updated only after publish returns, so a failed publish is retried by the
      // next call with the same values.
      publish.invoke(null, token, sky, fog, skyVector, fogVector);
      this.sky = sky;
      this.fog = fog;
      fixedFog = fixed;
    } catch (ReflectiveOperationException failure) {
      throw new IllegalStateException("World color relay", failure);
    }
  }

  /**
   * Binds a virtual, no-argument member of type with the given return descriptor.
   */
  private static MethodHandle bind(MemberBindings bindings, String type, String member, String result) {
    return bindings.bind(
        type + "#" + member + "()" + result,
        MemberBindings.Kind.VIRTUAL);
  }
}
