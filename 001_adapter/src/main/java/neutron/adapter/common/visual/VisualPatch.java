/*
 * Builds and applies bytecode hooks that route selected render and world values through relay
 * classes under `neutron/bridge`. `forRelease` turns a release string into a list of `VisualPatch`
 * records, each naming a target method, a hook `Kind`, the call or field to match, a channel and
 * an expected site count. `transform` parses one class with ASM, finds each target method and
 * either hands it to a dedicated patch class or to the instance `apply`. `apply` rewrites the
 * matched sites and fails unless the number rewritten equals `count`. Every relay call gets the
 * `scope` value as its trailing long argument.
 */
package neutron.adapter.common.visual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import neutron.shaded.asm.ClassReader;
import neutron.shaded.asm.ClassWriter;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.ClassNode;
import neutron.shaded.asm.tree.FieldInsnNode;
import neutron.shaded.asm.tree.FrameNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InsnNode;
import neutron.shaded.asm.tree.JumpInsnNode;
import neutron.shaded.asm.tree.LabelNode;
import neutron.shaded.asm.tree.LdcInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.TypeInsnNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.NameResolver;

/**
 * `channel` is used as the int passed to a relay for some kinds and as a local slot for others
 * (MOB_DRAW, POTION_FOIL, TERRAIN_QUAD). `count` is the exact number of sites `apply` must
 * rewrite. A non-empty `additionalParameters` is spliced into the target descriptor.
 */
record VisualPatch(
    VisualSession.Feature feature,
    String method,
    Kind kind,
    String operand,
    String receiver,
    int channel,
    int count,
    String additionalParameters
) {
  static final String RELAY = "neutron/bridge/VisualRelayV1";
  static final String CLIENT = "net/minecraft/client/";
  static final String R = "net/minecraft/client/renderer/";
  static final String CLIENT_LEVEL = CLIENT + "multiplayer/ClientLevel";
  static final String LEVEL = "net/minecraft/world/level/Level";
  static final String RAIN = LEVEL + "#getRainLevel(F)F";
  static final String THUNDER = LEVEL + "#getThunderLevel(F)F";
  static final String FOG = R + "FogRenderer";
  static final String SYSTEM = "com/mojang/blaze3d/systems/RenderSystem";
  static final String VECTOR = "org/joml/Vector4f";
  private static final String SKY_PASS_LAMBDA = R
      + "LevelRenderer#lambda$addSkyPass$8(Lnet/minecraft/client/renderer/FogParameters;Lnet/minecraft/client/renderer/DimensionSpecialEffects$SkyType;FLnet/minecraft/client/renderer/DimensionSpecialEffects;)V";
  static final String TICK = CLIENT + "Minecraft#tick()V";
  /**
   * Channel numbers below are handed to relay filters as their int argument, so the relay side can
   * tell the hooked values apart.
   */
  static final int TURNS = 3;
  static final int RADIANS = 4;
  static final int RAIN_CHANNEL = 5;
  static final int THUNDER_CHANNEL = 6;
  static final int MOON_RADIANS = 7;

  /**
   * Defaults `additionalParameters` to the empty string, which `transform` relies on: it calls
   * `isEmpty` and `replace` on it, so it must not be null.
   */
  VisualPatch(
      final VisualSession.Feature feature,
      final String method,
      final Kind kind,
      final String operand,
      final String receiver,
      final int channel,
      final int count
  ) {
    this(feature, method, kind, operand, receiver, channel, count, "");
  }

  enum Kind {
    TAB, GLINT_TINT, GLINT_PROGRAM, GLINT_ALPHA, GLINT_UV, POTION_FOIL, POTION_PASS_FOIL,
    ARMOR_SCOPE, ARMOR_RGB, ARMOR_COLOR, MOB_DRAW, MOB_EXTRACT, CHANGER, PARTICLE,
    PAUSE_ANIMATION, ITEM_ANGLE, BLOCK_LIGHT, TERRAIN_QUAD, ATLAS_SOURCES, WORLD_COLOR,
    COLOR_ATTRIBUTE, COLOR_VECTOR, DETAIL_CLOUD, DETAIL_FLAG, DETAIL_TOOLTIP, DETAIL_SEED,
    CALL_RESULT, FIELD_WRITE, FOG_VECTOR, FOG_CLEAR, FOG_SHADER, FOIL_MATRIX, FOIL_SHADER,
    FOG_CONTROL, MODULE_FIELD, MODULE_CALL, HORIZON, PRECIPITATION, FLOAT_COLOR, PACKED_COLOR,
    BIOME_RAIN
  }

  /**
   * Flags are derived per release. "1.20.1" sets mappedClientStates and classicFog, "1.21.4" sets
   * only classicFog, and every other accepted release gets staticFog. The switch rejects any
   * release it does not list, after the flags above are computed. For "1.20.1" the fog target ends
   * in `#setupColor(...)V`, for "1.21.4" in `#computeFogColor(...)Lorg/joml/Vector4f;`, and for
   * "26.1" in `fog/FogRenderer#computeFogColor(...Lorg/joml/Vector4f;)V`.
   */
  static List<VisualPatch> forRelease(final String release) {
    final boolean mappedClientStates = release.equals("1.20.1");
    final boolean classicFog = release.equals("1.20.1") || release.equals("1.21.4");
    final boolean staticFog = !mappedClientStates && !classicFog;
    final boolean renderState = switch (release) {
      case "1.20.1", "1.21.4", "1.21.11" -> false;
      case "26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4" -> true;
      default -> throw new IllegalArgumentException("Unsupported visual release " + release);
    };
    final boolean nativeRenderState = renderState;
    final boolean latestDistribution = release.equals("26.2") || release.equals("26.3") || release.equals("26.4");
    // Render-state releases keep the state classes one package deeper, under `state/level/`.
    final String state = R + (nativeRenderState ? "state/level/" : "state/");
    final String args = "(Lnet/minecraft/client/Camera;FLnet/minecraft/client/multiplayer/ClientLevel;IF";
    final String fog = (staticFog ? R + "fog/FogRenderer" : FOG)
        + (mappedClientStates ? "#setupColor" : "#computeFogColor") + args
        + (mappedClientStates ? ")V" : nativeRenderState ? "Lorg/joml/Vector4f;)V" : ")Lorg/joml/Vector4f;");
    // The particle hook is added for every release. The remaining hooks depend on the fog and
    // state layout flags.
    final ArrayList<VisualPatch> patches = new ArrayList<>();
    patches.add(new VisualPatch(VisualSession.Feature.PARTICLES,
        CLIENT + "particle/ParticleEngine#add(Lnet/minecraft/client/particle/Particle;)V",
        Kind.PARTICLE, null, null, 0, 1));
    // With mapped client states, fog colour is hooked at the `clearColor` call, which has two
    // sites, and at the shader fog colour call. Otherwise the hook sits on the Vector4f
    // construction (`<init>`) or, for render-state releases, on its `set` call.
    if (mappedClientStates) {
      patches.add(new VisualPatch(VisualSession.Feature.FOG_TINT, fog, Kind.FOG_CLEAR,
          SYSTEM + "#clearColor(FFFF)V", null, 0, 2));
      patches.add(new VisualPatch(VisualSession.Feature.FOG_TINT, FOG + "#levelFogColor()V",
          Kind.FOG_SHADER, SYSTEM + "#setShaderFogColor(FFF)V", null, 0, 1));
    } else {
      patches.add(new VisualPatch(VisualSession.Feature.FOG_TINT, fog, Kind.FOG_VECTOR,
          nativeRenderState ? "set" : "<init>", null, 0, 1));
    }
    final String sky = mappedClientStates
        ? R + "LevelRenderer#renderSky(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;FLnet/minecraft/client/Camera;ZLjava/lang/Runnable;)V"
        : classicFog ? SKY_PASS_LAMBDA
            : R + "SkyRenderer#extractRenderState(Lnet/minecraft/client/multiplayer/ClientLevel;FLnet/minecraft/client/Camera;L"
                + state + "SkyRenderState;)V";
    // weatherScalar starts as the fog method and is moved to the atmospheric fog environment's
    // base colour method on static-fog releases.
    String weatherScalar = fog;
    if (staticFog) {
      // On static-fog releases the sky angles are stored into SkyRenderState fields, so the writes
      // are filtered instead of calls. Only moonAngle gets its own channel.
      for (final String field : List.of("sunAngle", "starAngle", "moonAngle")) {
        final int channel = field.equals("moonAngle") ? MOON_RADIANS : RADIANS;
        patches.add(new VisualPatch(VisualSession.Feature.SKY_TIME, sky, Kind.FIELD_WRITE,
            state + "SkyRenderState#" + field, null, channel, 1));
      }
      final String atmosphere = R + "fog/environment/AtmosphericFogEnvironment";
      // The return type of this method is Vector3fc for "26.3" and "26.4" and int for the other
      // static-fog releases. It must match exactly, because targets are found by name plus
      // descriptor.
      weatherScalar = atmosphere + "#getBaseColor"
          + "(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/client/Camera;IF)"
          + (release.equals("26.3") || release.equals("26.4") ? "Lorg/joml/Vector3fc;" : "I");
      final String distance = atmosphere
          + "#updateRainFogState(Lnet/minecraft/client/Camera;Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/client/DeltaTracker;)V";
      patches.add(new VisualPatch(VisualSession.Feature.WEATHER, distance, Kind.CALL_RESULT,
          RAIN, CLIENT_LEVEL, RAIN_CHANNEL, 1));
    } else {
      // The time-of-day call occurs twice in the 1.20.1 sky method and once in the others, hence
      // the count.
      patches.add(new VisualPatch(VisualSession.Feature.SKY_TIME, sky, Kind.CALL_RESULT,
          LEVEL + "TimeAccess#getTimeOfDay(F)F", CLIENT_LEVEL, TURNS, mappedClientStates ? 2 : 1));
      patches.add(new VisualPatch(VisualSession.Feature.SKY_TIME, sky, Kind.CALL_RESULT,
          LEVEL + "#getSunAngle(F)F", CLIENT_LEVEL, RADIANS, 1));
    }
    // Rain and thunder level calls inside weatherScalar are filtered on every release. The sky
    // method additionally gets its own rain filter.
    patches.add(new VisualPatch(VisualSession.Feature.WEATHER, weatherScalar, Kind.CALL_RESULT,
        RAIN, CLIENT_LEVEL, RAIN_CHANNEL, 1));
    patches.add(new VisualPatch(VisualSession.Feature.WEATHER, weatherScalar, Kind.CALL_RESULT,
        THUNDER, CLIENT_LEVEL, THUNDER_CHANNEL, 1));
    patches.add(new VisualPatch(VisualSession.Feature.WEATHER, sky, Kind.CALL_RESULT,
        RAIN, CLIENT_LEVEL, RAIN_CHANNEL, 1));
    // Among the extract-state signatures, only the latest distribution takes a ClientLevel and a
    // float; the others take a Level, an int and a float.
    final String rain = mappedClientStates
        ? R + "LevelRenderer#renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V"
        : classicFog ? R + "WeatherEffectRenderer#render(Lnet/minecraft/world/level/Level;Lnet/minecraft/client/renderer/MultiBufferSource;IFLnet/minecraft/world/phys/Vec3;)V"
            : R + "WeatherEffectRenderer#extractRenderState(L"
                + (latestDistribution ? CLIENT_LEVEL + ";F" : LEVEL + ";IF")
                + "Lnet/minecraft/world/phys/Vec3;L" + state + "WeatherRenderState;)V";
    // Static-fog releases store rain into WeatherRenderState.intensity. The others call
    // getRainLevel, whose owner is ClientLevel only on the mapped release.
    if (staticFog) {
      patches.add(new VisualPatch(VisualSession.Feature.WEATHER, rain, Kind.FIELD_WRITE,
          state + "WeatherRenderState#intensity", null, RAIN_CHANNEL, 1));
    } else {
      patches.add(new VisualPatch(VisualSession.Feature.WEATHER, rain, Kind.CALL_RESULT,
          RAIN, mappedClientStates ? CLIENT_LEVEL : LEVEL, RAIN_CHANNEL, 1));
    }
    return patches;
  }

  /**
   * Patches are applied in list order to one ClassNode, so a later patch on the same method sees
   * code that earlier patches inserted. Any mismatch between the expected and actual bytecode
   * raises IllegalArgumentException, and no bytes are returned in that case.
   */
  static byte[] transform(
      final String renamed,
      final byte[] source,
      final List<VisualPatch> patches,
      final NameResolver resolver,
      final long scope
  ) {
    final ClassNode node = new ClassNode();
    // BLOCK_LIGHT, FOG_CONTROL and ATLAS_SOURCES need expanded frames. `preserveReference`
    // requires every frame to be F_NEW so it can append a local to each one.
    final boolean callbackFrame = patches.stream().anyMatch(patch ->
        patch.kind == Kind.BLOCK_LIGHT || patch.kind == Kind.FOG_CONTROL
            || patch.kind == Kind.ATLAS_SOURCES);
    new ClassReader(source).accept(node, callbackFrame ? ClassReader.EXPAND_FRAMES : 0);
    // The class must be the one the caller names, and every patch must resolve to an owner equal
    // to it. A patch list meant for another class therefore fails here rather than patching the
    // wrong method.
    require(renamed.equals(node.name), renamed);
    for (final VisualPatch patch : patches) {
      require(renamed.equals(resolver.owner(patch.method)), patch.method);
      // Extra parameters go just before the closing parenthesis. For example, a resolved "(I)V"
      // with additionalParameters "J" becomes "(IJ)V". With extra parameters, the member name is
      // taken verbatim from the symbol between '#' and '(' instead of through the resolver.
      final String descriptor = resolver.descriptor(patch.method)
          .replace(")", patch.additionalParameters + ")");
      final String name = patch.additionalParameters.isEmpty() ? resolver.memberName(patch.method)
          : patch.method.substring(patch.method.indexOf('#') + 1, patch.method.indexOf('('));
      // Apart from the sky pass lambda, the first method whose name and descriptor both match is
      // patched. A missing target is an error, never a silent skip.
      final MethodNode target = patch.method.equals(SKY_PASS_LAMBDA)
          ? skyPassLambda(node, descriptor)
          : node.methods.stream()
              .filter(candidate -> name.equals(candidate.name) && descriptor.equals(candidate.desc))
              .findFirst()
              .orElseThrow(() -> new IllegalArgumentException("Missing visual target " + patch.method));
      // TAB and POTION_PASS_FOIL need the whole ClassNode and are handled outside `apply`, with
      // their own argument orders.
      if (patch.kind == Kind.TAB) {
        TabPatch.apply(node, target, patch.operand, resolver, scope);
      } else if (patch.kind == Kind.POTION_PASS_FOIL) {
        PotionPassFoilPatch.apply(node, target, resolver, patch.operand, scope);
      } else {
        patch.apply(target, resolver, scope);
      }
    }
    // Only maxs are recomputed, not frames. Every inserted branch target must therefore carry its
    // own valid frame, as the prologues in `apply` do.
    final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    node.accept(writer);
    return writer.toByteArray();
  }

  // The lambda's synthetic name is not stable, so it is found by its captured reference types.
  private static MethodNode skyPassLambda(final ClassNode owner, final String vanillaDescriptor) {
    // Only object-typed parameters are used as captures. The float parameter is dropped, so a
    // candidate may order or add primitive parameters freely.
    final List<Type> captures = Arrays.stream(Type.getArgumentTypes(vanillaDescriptor))
        .filter(value -> value.getSort() == Type.OBJECT).toList();
    final List<MethodNode> candidates = owner.methods.stream()
        .filter(method -> (method.access & Opcodes.ACC_SYNTHETIC) != 0
            && Type.getReturnType(method.desc).equals(Type.VOID_TYPE)
            && List.of(Type.getArgumentTypes(method.desc)).containsAll(captures))
        .toList();
    // Zero or several synthetic void methods holding all those reference types both count as an
    // unexpected shape.
    require(candidates.size() == 1, "expected one sky pass lambda, found " + candidates.size());
    return candidates.get(0);
  }

  /**
   * The checks run in order and the first match wins. FOG_CONTROL, MOB_EXTRACT and CHANGER come
   * first. After them, any patch with the HIT_COLOR feature goes to HitColorPatch regardless of
   * its kind. Only then are the remaining kinds handled here. Every path except the delegated and
   * prologue ones ends with the site-count check at the bottom.
   */
  private void apply(final MethodNode m, final NameResolver r, final long scope) {
    if (kind == Kind.FOG_CONTROL) {
      FogControlPatch.apply(this, m, r, scope);
      return;
    }
    if (kind == Kind.MOB_EXTRACT) {
      // MOB_EXTRACT adds the callback once at method entry and does no site counting.
      m.instructions.insert(mobCallback("extract", scope));
      return;
    }
    if (kind == Kind.CHANGER) {
      ParticleChangerPatch.apply(this, m, r, scope);
      return;
    }
    if (feature == VisualSession.Feature.HIT_COLOR) {
      HitColorPatch.apply(this, m, r, scope);
      return;
    }
    // Inserts an entry guard. The particle variant passes local 1 to `admit` and runs the body
    // only when it returns true. The pause variant passes `this` to `paused` and returns early
    // when it returns true. The early exit is a plain RETURN, so the target must be a void method.
    if (kind == Kind.PARTICLE || kind == Kind.PAUSE_ANIMATION) {
      final boolean particle = kind == Kind.PARTICLE;
      require((m.access & (Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT)) == 0
          && m.instructions.size() > 0, method);
      final InsnList start = new InsnList();
      final LabelNode render = new LabelNode();
      start.add(new VarInsnNode(Opcodes.ALOAD, particle ? 1 : 0));
      start.add(new LdcInsnNode(scope));
      start.add(new MethodInsnNode(Opcodes.INVOKESTATIC, particle ? RELAY
          : "neutron/bridge/AtlasAnimationRelay", particle ? "admit" : "paused",
          "(Ljava/lang/Object;J)Z", false));
      start.add(new JumpInsnNode(particle ? Opcodes.IFNE : Opcodes.IFEQ, render));
      start.add(new InsnNode(Opcodes.RETURN));
      start.add(render);
      // The jump target needs a frame because frames are not recomputed. F_SAME fits since nothing
      // is on the stack and the locals are those at entry.
      start.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
      m.instructions.insert(start);
      return;
    }
    // Same entry-guard shape as above: when `hideTooltip` returns true, the method returns before
    // running its body.
    if (kind == Kind.DETAIL_TOOLTIP) {
      require((m.access & (Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT)) == 0
          && m.instructions.size() > 0, method);
      final InsnList start = new InsnList();
      final LabelNode render = new LabelNode();
      start.add(new LdcInsnNode(scope));
      start.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
          "neutron/bridge/RenderDetailsRelay", "hideTooltip", "(J)Z", false));
      start.add(new JumpInsnNode(Opcodes.IFEQ, render));
      start.add(new InsnNode(Opcodes.RETURN));
      start.add(render);
      start.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
      m.instructions.insert(start);
      return;
    }
    // Replaces a local at entry with the relay's result. Slots are derived from channel: channel 1
    // reads locals 1, 3 and 6 and stores back into 6, and channel 2 reads 2, 4 and 8 and stores
    // into 8. The CHECKCAST to the receiver's resolved class keeps the stored value's type as the
    // frames expect it.
    if (kind == Kind.TERRAIN_QUAD) {
      require((m.access & (Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT)) == 0
          && m.instructions.size() > 0, method);
      final int quad = channel + 2;
      final int state = channel == 1 ? 6 : 8;
      final String stateType = r.className(receiver);
      final InsnList insert = new InsnList();
      insert.add(new VarInsnNode(Opcodes.ALOAD, channel));
      insert.add(new VarInsnNode(Opcodes.ALOAD, quad));
      insert.add(new VarInsnNode(Opcodes.ALOAD, state));
      insert.add(new LdcInsnNode(scope));
      insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/TerrainQuadRelayV2", "quad",
          "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;J)Ljava/lang/Object;", false));
      insert.add(new TypeInsnNode(Opcodes.CHECKCAST, stateType));
      insert.add(new VarInsnNode(Opcodes.ASTORE, state));
      m.instructions.insert(insert);
      return;
    }
    if (kind == Kind.GLINT_TINT || kind == Kind.GLINT_PROGRAM) {
      GlintTintPatch.apply(this, m, r, scope);
      return;
    }
    // Each matched instruction gets an ldc of scope and a relay call. The stack value at that
    // point is passed in and the relay's result replaces it. The snapshot from `toArray` keeps the
    // inserted calls from being visited again.
    if (kind == Kind.GLINT_UV || kind == Kind.GLINT_ALPHA) {
      int uv = 0;
      int alpha = 0;
      int scale = 0;
      for (final AbstractInsnNode insn : m.instructions.toArray()) {
        int opcode;
        String relay;
        String method;
        // For D2L, the filter goes before the conversion, so the relay sees and returns the
        // double.
        if (kind == Kind.GLINT_UV && insn.getOpcode() == Opcodes.D2L) {
          opcode = Opcodes.D2L;
          relay = "time";
          method = "(DJ)D";
          uv++;
        } else if (kind == Kind.GLINT_UV && insn instanceof MethodInsnNode call
            && call.owner.equals("org/joml/Matrix4f") && call.name.equals("scale")
            && call.desc.equals("(F)Lorg/joml/Matrix4f;")) {
          opcode = Opcodes.INVOKEVIRTUAL;
          relay = "scale";
          method = "(FJ)F";
          scale++;
        } else if (kind == Kind.GLINT_ALPHA && (insn.getOpcode() == Opcodes.FRETURN
            || insn.getOpcode() == Opcodes.D2F && previous(insn) instanceof VarInsnNode value
            && value.getOpcode() == Opcodes.DLOAD && value.var == 3)) {
          opcode = insn.getOpcode();
          relay = "alpha";
          method = "(FJ)F";
          alpha++;
        } else {
          continue;
        }
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/GlintRelay",
            relay, method, false));
        // A narrowed alpha is filtered after the conversion, everything else before the instruction.
        if (opcode == Opcodes.D2F) {
          m.instructions.insert(insn, insert);
        } else {
          m.instructions.insertBefore(insn, insert);
        }
      }
      // UV needs exactly one D2L and one Matrix4f.scale(F) call, and alpha exactly one matching
      // site. More or fewer sites fail the patch.
      require(kind == Kind.GLINT_UV ? uv == 1 && scale == 1 : alpha == 1, method);
      return;
    }
    // The preserved copies are made before the scan, because `preserveReference` inserts at entry
    // and rewrites frames. Their slots are then read at each return, so later stores to the
    // original argument slots do not change what the relays receive.
    final int sky = kind == Kind.BLOCK_LIGHT
        ? preserveReference(m, Type.getArgumentTypes(m.desc).length - 1) : -1;
    final int atlas = kind == Kind.ATLAS_SOURCES ? preserveReference(m, 0) : -1;
    final int missing = kind == Kind.ATLAS_SOURCES ? preserveReference(m, 1) : -1;
    int rewritten = 0;
    for (final AbstractInsnNode insn : m.instructions.toArray()) {
      // Before each ARETURN the returned value is on the stack. The relay gets it together with
      // `this` (matrix), or locals 1 and 2 (shader), and its result is returned instead.
      if (kind == Kind.FOIL_MATRIX || kind == Kind.FOIL_SHADER) {
        if (insn.getOpcode() != Opcodes.ARETURN) {
          continue;
        }
        final InsnList insert = new InsnList();
        final boolean shader = kind == Kind.FOIL_SHADER;
        insert.add(new VarInsnNode(Opcodes.ALOAD, shader ? 1 : 0));
        if (shader) {
          insert.add(new VarInsnNode(Opcodes.ALOAD, 2));
        }
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/FoilColorRelay",
            shader ? "shader" : "matrix", shader
                ? "(Ljava/lang/String;Ljava/lang/Object;Ljava/lang/Object;J)Ljava/lang/String;"
                : "(Ljava/lang/Object;Ljava/lang/Object;J)Ljava/lang/Object;", false));
        if (!shader) {
          insert.add(new TypeInsnNode(Opcodes.CHECKCAST, "org/joml/Matrix4f"));
        }
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.MOB_DRAW) {
        if (!(insn instanceof MethodInsnNode call) || !matches(call, r)) {
          continue;
        }
        m.instructions.insertBefore(call, mobCallback("draw", scope));
      } else if (kind == Kind.ITEM_ANGLE) {
        if (insn.getOpcode() != Opcodes.FRETURN) {
          continue;
        }
        // The relay gets `this`, so only instance methods are accepted. The returned float is
        // replaced by the relay's result.
        require((m.access & Opcodes.ACC_STATIC) == 0, method);
        final InsnList insert = new InsnList();
        insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
        insert.add(new LdcInsnNode(channel));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/ItemAnimationRelay",
            "angle", "(FLjava/lang/Object;IJ)F", false));
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.BLOCK_LIGHT) {
        if (insn.getOpcode() != Opcodes.IRETURN) {
          continue;
        }
        final InsnList insert = new InsnList();
        // The returned int and the preserved reference go to the relay. The copy made at entry is
        // used, not the argument slot.
        insert.add(new VarInsnNode(Opcodes.ALOAD, sky));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/DynamicLightRelay",
            "light", "(ILjava/lang/Object;J)I", false));
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.ATLAS_SOURCES) {
        if (insn.getOpcode() != Opcodes.ARETURN) {
          continue;
        }
        // Must be static, so `preserveReference` takes arguments 0 and 1 from slots 0 and 1.
        require((m.access & Opcodes.ACC_STATIC) != 0, method);
        final InsnList insert = new InsnList();
        insert.add(new VarInsnNode(Opcodes.ALOAD, atlas));
        insert.add(new VarInsnNode(Opcodes.ALOAD, missing));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/CtmAtlasRelay",
            "expand", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;J)Ljava/lang/Object;",
            false));
        insert.add(new TypeInsnNode(Opcodes.CHECKCAST, r.className(receiver)));
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.COLOR_VECTOR) {
        if (insn.getOpcode() != Opcodes.ARETURN) {
          continue;
        }
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(channel));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/WorldColorRelay",
            "attribute", "(Ljava/lang/Object;IJ)Ljava/lang/Object;", false));
        insert.add(new TypeInsnNode(Opcodes.CHECKCAST, r.className(receiver)));
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.WORLD_COLOR || kind == Kind.COLOR_ATTRIBUTE) {
        if (!(insn instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL
            || !call.owner.equals(r.owner(operand))
            || !call.name.equals(r.memberName(operand))
            || !call.desc.equals(r.descriptor(operand))
            || kind == Kind.COLOR_ATTRIBUTE
            && !(previous(previous(call)) instanceof FieldInsnNode field
                && field.getOpcode() == Opcodes.GETSTATIC
                && field.owner.equals(r.owner(receiver))
                && field.name.equals(r.memberName(receiver))
                && field.desc.equals(r.descriptor(receiver)))) {
          continue;
        }
        final boolean attribute = kind == Kind.COLOR_ATTRIBUTE;
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(channel));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/WorldColorRelay",
            attribute ? "attribute" : "color", attribute
                ? "(Ljava/lang/Object;IJ)Ljava/lang/Object;" : "(IIJ)I", false));
        m.instructions.insert(insn, insert);
      } else if (kind == Kind.DETAIL_CLOUD) {
        // With a null operand every ARETURN is filtered. Otherwise only returns of the form: call
        // to `operand`, CHECKCAST to the receiver class, ARETURN.
        if (insn.getOpcode() != Opcodes.ARETURN || operand != null
            && (!(previous(insn) instanceof TypeInsnNode cast)
                || cast.getOpcode() != Opcodes.CHECKCAST
                || !cast.desc.equals(r.className(receiver))
                || !(previous(cast) instanceof MethodInsnNode read)
                || !namedCall(read, r, null))) {
          continue;
        }
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
            "neutron/bridge/RenderDetailsRelay", "clouds",
            "(Ljava/lang/Object;J)Ljava/lang/Object;", false));
        insert.add(new TypeInsnNode(Opcodes.CHECKCAST, r.className(receiver)));
        m.instructions.insertBefore(insn, insert);
      } else if (kind == Kind.DETAIL_FLAG) {
        // Matches the chain: call to `operand`, a ()Object read on that call's return type,
        // CHECKCAST Boolean, booleanValue(). The flag relay is inserted after the unboxed boolean.
        if (!(insn instanceof MethodInsnNode bool)
            || !bool.owner.equals("java/lang/Boolean")
            || !bool.name.equals("booleanValue")
            || !bool.desc.equals("()Z")
            || !(previous(bool) instanceof TypeInsnNode cast)
            || cast.getOpcode() != Opcodes.CHECKCAST
            || !cast.desc.equals("java/lang/Boolean")
            || !(previous(cast) instanceof MethodInsnNode read)
            || !read.desc.equals("()Ljava/lang/Object;")
            || !(previous(read) instanceof MethodInsnNode option)
            || !namedCall(option, r, null)
            || !read.owner.equals(Type.getReturnType(option.desc).getInternalName())) {
          continue;
        }
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(channel));
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
            "neutron/bridge/RenderDetailsRelay", "flag", "(ZIJ)Z", false));
        m.instructions.insert(insn, insert);
      } else if (kind == Kind.DETAIL_SEED) {
        // The long returned by the matching call on the receiver class is replaced by the relay's
        // seed.
        if (!(insn instanceof MethodInsnNode call) || !namedCall(call, r, receiver)) {
          continue;
        }
        final InsnList insert = new InsnList();
        insert.add(new LdcInsnNode(scope));
        insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
            "neutron/bridge/RenderDetailsRelay", "seed", "(JJ)J", false));
        m.instructions.insert(insn, insert);
      } else if (kind == Kind.FIELD_WRITE || kind == Kind.MODULE_FIELD) {
        // Only PUTFIELDs of the float field named by `operand` are matched. The filter goes before
        // the store, so it rewrites the value on top of the stack, not the object reference
        // beneath it.
        if (!(insn instanceof FieldInsnNode field)
            || field.getOpcode() != Opcodes.PUTFIELD
            || !field(field, r, operand)) {
          continue;
        }
        m.instructions.insertBefore(field, kind == Kind.MODULE_FIELD
            ? moduleFilter(scope) : filter(channel, scope));
      } else {
        if (!(insn instanceof MethodInsnNode call) || !matches(call, r)) {
          continue;
        }
        if (kind == Kind.POTION_FOIL) {
          // The call must take local `channel` as its last argument. The same local and `this` are
          // then passed to the relay together with the call's boolean result.
          require(previous(call) instanceof VarInsnNode value
              && value.getOpcode() == Opcodes.ALOAD && value.var == channel, method);
          final InsnList insert = new InsnList();
          insert.add(new VarInsnNode(Opcodes.ALOAD, channel));
          insert.add(new VarInsnNode(Opcodes.ALOAD, 0));
          insert.add(new LdcInsnNode(scope));
          insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/PotionFoilRelay",
              "foil", "(ZLjava/lang/Object;Ljava/lang/Object;J)Z", false));
          m.instructions.insert(call, insert);
        } else if (kind == Kind.CALL_RESULT) {
          m.instructions.insert(call, filter(channel, scope));
        } else if (kind == Kind.PRECIPITATION) {
          // RAIN and SNOW are pushed as extra relay arguments after the call's result, and the
          // relay's returned object is cast back to the Precipitation type.
          final InsnList insert = new InsnList();
          for (final String name : List.of("RAIN", "SNOW")) {
            final String symbol = "net/minecraft/world/level/biome/Biome$Precipitation#" + name;
            insert.add(new FieldInsnNode(Opcodes.GETSTATIC, r.owner(symbol),
                r.memberName(symbol), r.descriptor(symbol)));
          }
          insert.add(new LdcInsnNode(scope));
          insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/SkyWeatherRelay",
              "precipitation",
              "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;J)Ljava/lang/Object;",
              false));
          insert.add(new TypeInsnNode(Opcodes.CHECKCAST,
              r.className("net/minecraft/world/level/biome/Biome$Precipitation")));
          m.instructions.insert(call, insert);
        } else if (kind == Kind.FLOAT_COLOR) {
          AbstractInsnNode next = previous(call);
          require(next.getOpcode() == Opcodes.FLOAD, method);
          for (int value = 2; value >= 0; value --) {
            next = previous(next);
            require(next.getOpcode() == Opcodes.FCONST_1, method);
            m.instructions.insert(next, relayFilter("neutron/bridge/SkyWeatherRelay", "weather",
                "F", SkyWeatherHooks.RED + value, scope));
          }
        } else if (kind == Kind.MODULE_CALL || kind == Kind.HORIZON || kind == Kind.PACKED_COLOR
            || kind == Kind.BIOME_RAIN) {
          AbstractInsnNode anchor = call;
          // An int horizon is filtered after its widening to double.
          if (kind == Kind.HORIZON && Type.getReturnType(call.desc).equals(Type.INT_TYPE)) {
            do {
              anchor = anchor.getNext();
            } while (anchor != null && anchor.getOpcode() < 0);
            require(anchor != null && anchor.getOpcode() == Opcodes.I2D, method);
          }
          m.instructions.insert(anchor, moduleFilter(scope));
        } else {
          // Any other matched call is a fog colour call, which `rgb` filters argument by argument.
          rgb(m, call, r, scope);
        }
      }
      // Counts matched sites, not inserted instructions, so one FLOAT_COLOR or rgb call counts
      // once even though it adds three filters.
      rewritten++;
    }
    require(rewritten == count, method + " expected " + count + " "
        + operand + " sites, found " + rewritten);
  }

  // Copies a reference argument into a fresh local at entry and extends every expanded frame with it.
  static int preserveReference(final MethodNode m, final int target) {
    final Type[] arguments = Type.getArgumentTypes(m.desc);
    final Type reference = arguments[target];
    require(reference.getSort() == Type.OBJECT, m.name + m.desc);
    int original = (m.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
    for (int i = 0; i < target; i ++) {
      original += arguments[i].getSize();
    }
    final int fresh = m.maxLocals;
    for (final AbstractInsnNode insn : m.instructions.toArray()) {
      if (!(insn instanceof FrameNode frame)) {
        continue;
      }
      require(frame.type == Opcodes.F_NEW, m.name + m.desc);
      int width = 0;
      for (final Object value : frame.local) {
        width += value.equals(Opcodes.LONG) || value.equals(Opcodes.DOUBLE) ? 2 : 1;
      }
      while (width ++ < fresh) {
        frame.local.add(Opcodes.TOP);
      }
      frame.local.add(reference.getInternalName());
    }
    final InsnList copy = new InsnList();
    copy.add(new VarInsnNode(Opcodes.ALOAD, original));
    copy.add(new VarInsnNode(Opcodes.ASTORE, fresh));
    m.instructions.insert(copy);
    m.maxLocals ++;
    return fresh;
  }

  /**
   * Accepts only INVOKEVIRTUAL calls with the operand's name and descriptor. The owner is the
   * operand's owner when no receiver is given, or else the receiver's resolved class.
   */
  private boolean namedCall(
      final MethodInsnNode call,
      final NameResolver resolver,
      final String actualReceiver
  ) {
    final String owner = actualReceiver == null
        ? resolver.owner(operand) : resolver.className(actualReceiver);
    return call.getOpcode() == Opcodes.INVOKEVIRTUAL && call.owner.equals(owner)
        && call.name.equals(resolver.memberName(operand))
        && call.desc.equals(resolver.descriptor(operand));
  }

  /**
   * Passes local 1 and the local at slot `channel`. The relay's void descriptor leaves the stack
   * unchanged.
   */
  private InsnList mobCallback(final String method, final long scope) {
    final InsnList insert = new InsnList();
    insert.add(new VarInsnNode(Opcodes.ALOAD, 1));
    insert.add(new VarInsnNode(Opcodes.ALOAD, channel));
    insert.add(new LdcInsnNode(scope));
    insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "neutron/bridge/MobSizeRelay",
        method, "(Ljava/lang/Object;Ljava/lang/Object;J)V", false));
    return insert;
  }

  /**
   * FOG_VECTOR matches Vector4f by name. "set" must be INVOKEVIRTUAL returning Vector4f, and
   * "<init>" INVOKESPECIAL returning void. Other kinds use the operand's resolved name and
   * descriptor with an opcode fixed by kind: virtual for instance calls, interface for
   * FLOAT_COLOR, static otherwise.
   */
  private boolean matches(final MethodInsnNode call, final NameResolver r) {
    if (kind == Kind.FOG_VECTOR) {
      final boolean returns = operand.equals("set");
      return call.owner.equals(VECTOR) && call.name.equals(operand)
          && call.getOpcode() == (returns ? Opcodes.INVOKEVIRTUAL : Opcodes.INVOKESPECIAL)
          && call.desc.equals(returns ? "(FFFF)Lorg/joml/Vector4f;" : "(FFFF)V");
    }
    final String owner = receiver == null ? r.owner(operand) : r.className(receiver);
    final int opcode = kind == Kind.POTION_FOIL || kind == Kind.MOB_DRAW
        || kind == Kind.CALL_RESULT || kind == Kind.MODULE_CALL
        || kind == Kind.HORIZON || kind == Kind.PRECIPITATION
        || kind == Kind.BIOME_RAIN ? Opcodes.INVOKEVIRTUAL
        : kind == Kind.FLOAT_COLOR ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKESTATIC;
    return call.getOpcode() == opcode && call.owner.equals(owner)
        && call.name.equals(r.memberName(operand))
        && call.desc.equals(r.descriptor(operand));
  }

  /**
   * Walks backwards from the call. Except for FOG_SHADER, the alpha argument must be FCONST_0
   * (FOG_CLEAR) or FCONST_1 and is skipped. Then blue, green and red are filtered with channels 2,
   * 1 and 0. Inserting after `push` does not disturb the backward step that follows, which starts
   * from `push` itself.
   */
  private void rgb(final MethodNode m, final MethodInsnNode call, final NameResolver r,
      final long scope) {
    AbstractInsnNode push = previous(call);
    if (kind != Kind.FOG_SHADER) {
      require(push.getOpcode() == (kind == Kind.FOG_CLEAR ? Opcodes.FCONST_0 : Opcodes.FCONST_1), method);
      push = previous(push);
    }
    final String[] names = {"fogRed", "fogGreen", "fogBlue"};
    for (int value = 2; value >= 0; value --) {
      // Vector colour arguments come from locals. The other kinds must read FogRenderer's matching
      // static float fields.
      if (kind == Kind.FOG_VECTOR) {
        require(push.getOpcode() == Opcodes.FLOAD, method);
      } else {
        require(push instanceof FieldInsnNode field && field.getOpcode() == Opcodes.GETSTATIC
            && field(field, r, FOG + "#" + names[value]), method);
      }
      m.instructions.insert(push, filter(value, scope));
      if (value > 0) {
        push = previous(push);
      }
    }
  }

  private static boolean field(
      final FieldInsnNode field,
      final NameResolver r,
      final String symbol
  ) {
    // Both the literal "F" and the resolved descriptor must agree, so only float fields match.
    return field.owner.equals(r.owner(symbol)) && field.name.equals(r.memberName(symbol))
        && field.desc.equals("F") && field.desc.equals(r.descriptor(symbol));
  }

  /**
   * Skips pseudo-instructions (opcode -1). Reaching the method start throws, whatever kind is
   * being patched.
   */
  static AbstractInsnNode previous(final AbstractInsnNode instruction) {
    AbstractInsnNode value = instruction.getPrevious();
    while (value != null && value.getOpcode() < 0) {
      value = value.getPrevious();
    }
    if (value == null) {
      throw new IllegalArgumentException("Missing fog operand");
    }
    return value;
  }

  /**
   * Filters a float on the stack through the shared relay: (float, channel, scope) to float.
   */
  private static InsnList filter(final int channel, final long scope) {
    return relayFilter(RELAY, "filter", "F", channel, scope);
  }

  /**
   * BIOME_RAIN filters a boolean. HORIZON filters a double, PACKED_COLOR an int, and the rest a
   * float, whose relay method depends on whether the feature is SKY_TIME.
   */
  private InsnList moduleFilter(final long scope) {
    if (kind == Kind.BIOME_RAIN) {
      return relayFilter("neutron/bridge/SkyWeatherRelay",
          "allowsPrecipitation", "Z", channel, scope);
    }
    final String method = kind == Kind.HORIZON ? "horizon"
        : kind == Kind.PACKED_COLOR ? "color"
            : feature == VisualSession.Feature.SKY_TIME ? "sky" : "weather";
    final String type = kind == Kind.HORIZON ? "D" : kind == Kind.PACKED_COLOR ? "I" : "F";
    return relayFilter("neutron/bridge/SkyWeatherRelay", method, type, channel, scope);
  }

  /**
   * The descriptor is built from `type`. For example, "D" gives "(DIJ)D": the stacked value, then
   * channel as int and scope as long, returning the same type. The value must already be on the
   * stack.
   */
  private static InsnList relayFilter(
      final String relay,
      final String method,
      final String type,
      final int channel,
      final long scope
  ) {
    final InsnList insert = new InsnList();
    insert.add(new LdcInsnNode(channel));
    insert.add(new LdcInsnNode(scope));
    insert.add(new MethodInsnNode(Opcodes.INVOKESTATIC, relay, method,
        "(" + type + "IJ)" + type, false));
    return insert;
  }

  /**
   * Every shape mismatch surfaces as IllegalArgumentException with this prefix, so callers can
   * tell them apart from missing targets.
   */
  private static void require(final boolean valid, final String detail) {
    if (!valid) {
      throw new IllegalArgumentException("Unexpected visual hook shape: " + detail);
    }
  }
}
