/*
 * Scales sound volumes by per-sound multipliers that are keyed by the sound's identifier string.
 * bind resolves the engine members for the host release, picks a way to refresh playing channels,
 * and registers two hooks: one on play and one on the per-instance volume calculation. callback
 * packs the gain, the sound instance and the engine into an array. Each hook's observer receives
 * that array, remembers the engine weakly and rewrites the gain. volumes swaps in a new multiplier
 * snapshot and refreshes the remembered engine. initialGainSites finds the points in play just
 * after the computed gain is loaded for a channel lambda.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import neutron.adapter.common.binding.MemberBindings;
import neutron.core.features.soundchanger.SoundGain;
import neutron.shaded.asm.Opcodes;
import neutron.shaded.asm.Type;
import neutron.shaded.asm.commons.InstructionAdapter;
import neutron.shaded.asm.tree.AbstractInsnNode;
import neutron.shaded.asm.tree.InsnList;
import neutron.shaded.asm.tree.InvokeDynamicInsnNode;
import neutron.shaded.asm.tree.MethodInsnNode;
import neutron.shaded.asm.tree.MethodNode;
import neutron.shaded.asm.tree.VarInsnNode;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.SoundVolumeAccess;

/**
 * Sound Changer adapter: hooks the initial and the per-update sound volume and
 * scales it by per-sound multipliers. The engine instance is tracked weakly so
 * changed multipliers can refresh the volume of playing channels.
 */
public final class SoundPlayback implements SoundVolumeAccess {
  static final String ENGINE = "net/minecraft/client/sounds/SoundEngine";
  static final String INSTANCE = "net/minecraft/client/resources/sounds/SoundInstance";
  /**
   * Bound below with one float and a SoundSource; the hook observer calls it with 1F to get a
   * category's gain at full base volume.
   */
  static final String GAIN = ENGINE + "#calculateVolume(FLnet/minecraft/sounds/SoundSource;)F";
  private static final String PLAY_HOOK = "sound-play-volume";
  private static final String ACTIVE_VOLUME = ENGINE
      + "#calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F";

  /**
   * Each handle takes the sound instance or the engine as its first argument: identifier reads the
   * sound's location or identifier, category reads its SoundSource, and calculate reads the
   * engine's (float, SoundSource) gain.
   */
  private final MethodHandle identifier, category, calculate;
  private final Consumer<Object> refresh;
  /**
   * Unmodifiable snapshot that volumes replaces as a whole; the observer reads it once, so a
   * concurrent swap never mixes two maps.
   */
  private volatile Map<String, Float> multipliers = Map.of();
  /**
   * Starts empty, so volumes skips the refresh until some hook has fired.
   */
  private volatile WeakReference<Object> activeEngine = new WeakReference<>(null);

  SoundPlayback(
      MethodHandle identifier,
      MethodHandle category,
      MethodHandle calculate,
      Consumer<Object> refresh) {
    this.identifier = identifier;
    this.category = category;
    this.calculate = calculate;
    this.refresh = refresh;
  }

  public static SoundPlayback bind(
      Host host, MemberBindings bindings, List<HookSpec> hooks) {
    // Releases 1.20.1 and 1.21.4 use getLocation, a void play and the per-channel refresh; every
    // other release uses getIdentifier, a play returning PlayResult, and refreshCategoryVolume.
    boolean isEarly =
        host.releaseId().equals("1.20.1") || host.releaseId().equals("1.21.4");
    try {
      String source = "net/minecraft/sounds/SoundSource";
      MethodHandle category = bindings.bind(
          INSTANCE + "#getSource()L" + source + ";", MemberBindings.Kind.VIRTUAL);
      MethodHandle calculate = bindings.bind(GAIN, MemberBindings.Kind.VIRTUAL);
      Consumer<Object> refresh =
          isEarly ? earlyRefresh(bindings) : modernRefresh(bindings, source);
      SoundPlayback playback = new SoundPlayback(
          bindings.bind(
              INSTANCE + (isEarly
                  ? "#getLocation()Lnet/minecraft/resources/ResourceLocation;"
                  : "#getIdentifier()Lnet/minecraft/resources/Identifier;"),
              MemberBindings.Kind.VIRTUAL),
          category,
          calculate,
          refresh);
      // The SOUND_SPLIT_GAIN site is used only on NeoForge with 26.3 or 26.4; every other host
      // uses SOUND_INITIAL_GAIN for the play hook.
      boolean separateGain = (host.releaseId().equals("26.3")
              || host.releaseId().equals("26.4"))
          && host.loader().equals("neoforge");
      hooks.addAll(playback.hooks(isEarly, separateGain));
      return playback;
    } catch (UnresolvedSymbolException unavailable) {
      // An unresolved member disables the whole feature: the failure is logged and bind returns
      // null. Because addAll runs after every binding, no hooks are added.
      host.log("Sound Changer unavailable", unavailable);
    }
    return null;
  }

  private static Consumer<Object> earlyRefresh(MemberBindings bindings) {
    MethodHandle channels = bindings.bind(
        ENGINE + "#instanceToChannel", MemberBindings.Kind.GET);
    MethodHandle volume = bindings.bind(ACTIVE_VOLUME, MemberBindings.Kind.VIRTUAL);
    MethodHandle execute = bindings.bind(
        "net/minecraft/client/sounds/ChannelAccess$ChannelHandle#execute("
            + "Ljava/util/function/Consumer;)V",
        MemberBindings.Kind.VIRTUAL);
    MethodHandle setVolume =
        bindings.bind("com/mojang/blaze3d/audio/Channel#setVolume(F)V", MemberBindings.Kind.VIRTUAL);
    // For each playing instance, recomputes its volume through calculateVolume(SoundInstance), the
    // method that the sound-update-volume hook targets, and then sets that volume on the channel
    // through the handle's execute.
    return engine -> ((Map<?, ?>) MemberBindings.call(channels, engine)).forEach((instance, handle) -> {
      float gain = (Float) MemberBindings.call(volume, engine, instance);
      Consumer<Object> update = channel -> MemberBindings.call(setVolume, channel, gain);
      MemberBindings.call(execute, handle, update);
    });
  }

  private static Consumer<Object> modernRefresh(MemberBindings bindings, String source) {
    MethodHandle refresh = bindings.bind(
        ENGINE + "#refreshCategoryVolume(L" + source + ";)V",
        MemberBindings.Kind.VIRTUAL);
    Object master = MemberBindings.call(bindings.bind(source + "#MASTER", MemberBindings.Kind.GET_STATIC));
    // Fixes MASTER, read once at bind time, as the source argument, which leaves a handle that
    // takes only the engine.
    MethodHandle allChannels = MethodHandles.insertArguments(refresh, 1, master);
    return engine -> MemberBindings.call(allChannels, engine);
  }

  List<HookSpec> hooks(boolean isEarly, boolean separateGain) {
    HookSpec.Site site = separateGain
        ? HookSpec.Site.SOUND_SPLIT_GAIN
        : HookSpec.Site.SOUND_INITIAL_GAIN;
    return List.of(
        hook(PLAY_HOOK, ENGINE + "#play(L" + INSTANCE + ";)"
            + (isEarly
                ? "V"
                : "Lnet/minecraft/client/sounds/SoundEngine$PlayResult;"), site),
        hook("sound-update-volume", ACTIVE_VOLUME, HookSpec.Site.SOUND_GAIN));
  }

  static boolean handles(HookSpec.Site site) {
    return site == HookSpec.Site.SOUND_GAIN || initial(site);
  }

  static boolean initial(HookSpec.Site site) {
    return site == HookSpec.Site.SOUND_INITIAL_GAIN || site == HookSpec.Site.SOUND_SPLIT_GAIN;
  }

  @Override
  public boolean available(HookInstaller hooks) {
    // The feature counts as available only when both the play hook and the update hook are active.
    return hooks.active(PLAY_HOOK) && hooks.active("sound-update-volume");
  }

  @Override
  public void volumes(Map<String, Float> values) {
    // When the content is equal, both the copy and the channel refresh are skipped.
    if (multipliers.equals(values)) {
      return;
    }
    // Map.copyOf throws NullPointerException on a null key or value, and in that case the old
    // snapshot stays in place.
    multipliers = Map.copyOf(values);
    // If no engine was seen yet or it has been collected, the new values first apply at the next
    // hooked volume calculation.
    Object engine = activeEngine.get();
    if (engine != null) {
      refresh.accept(engine);
    }
  }

  /**
   * Finds, after each matched volume calculation stored to a float local, the
   * loads of that local passed as first captured argument to a Consumer lambda
   * handed to execute, up to the next store to the same local.
   */
  static List<AbstractInsnNode> initialGainSites(
      MethodNode play, Predicate<AbstractInsnNode> matched) {
    List<AbstractInsnNode> sites = new ArrayList<>();
    for (AbstractInsnNode instruction : play.instructions) {
      if (!matched.test(instruction)) {
        continue;
      }
      // Labels, line numbers and frames are skipped, so the FSTORE must be the first real
      // instruction after the match.
      AbstractInsnNode gain = nextInstruction(instruction);
      if (!(gain instanceof VarInsnNode store && store.getOpcode() == Opcodes.FSTORE)) {
        continue;
      }
      // Scans forward until the same float local is stored again or the method ends, so only uses
      // of this one computed value count.
      for (AbstractInsnNode update = store.getNext();
          update != null
              && !(update instanceof VarInsnNode assignment
                  && assignment.var == store.var
                  && assignment.getOpcode() == Opcodes.FSTORE);
          update = update.getNext()) {
        // Requires a LambdaMetafactory invokedynamic whose first two captures are floats and that
        // yields a Consumer, directly followed by a call taking that Consumer and returning void.
        if (!(update instanceof InvokeDynamicInsnNode lambda
            && lambda.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")
            && lambda.desc.startsWith("(FF")
            && lambda.desc.endsWith(")Ljava/util/function/Consumer;")
            && nextInstruction(lambda)
                instanceof MethodInsnNode execute
            && execute.desc.equals("(Ljava/util/function/Consumer;)V"))) {
          continue;
        }
        // Starts at the load of the last captured value and steps back once for each capture
        // beyond two, ending on the load of the capture at index 1. For (FFLjava/lang/Object;) it
        // takes one step back from the Object load; for (FF) it takes none.
        AbstractInsnNode float1 = HookPatch.precedingInstruction(lambda);
        for (int skipped = Type.getArgumentTypes(lambda.desc).length - 1;
            skipped > 1;
            skipped--) {
          // If a capture was not pushed by a plain variable instruction, this lambda is skipped.
          if (!(float1 instanceof VarInsnNode)) {
            float1 = null;
            break;
          }
          float1 = HookPatch.precedingInstruction(float1);
        }
        if (float1 instanceof VarInsnNode load
            && load.getOpcode() == Opcodes.FLOAD
            && load.var == store.var) {
          // Records the instruction after the load, where the gain is the float on top of the
          // stack.
          sites.add(load.getNext());
        }
      }
    }
    return sites;
  }

  private static AbstractInsnNode nextInstruction(AbstractInsnNode instruction) {
    AbstractInsnNode next = instruction.getNext();
    // ASM pseudo-instructions report opcode -1; the method returns null when only those remain.
    while (next != null && next.getOpcode() < 0) {
      next = next.getNext();
    }
    return next;
  }

  private HookSpec hook(String id, String method, HookSpec.Site site) {
    return new HookSpec(
        id, method, site, 1, List.of(-1, 0), false, (events, args) -> {
          // This is an identity comparison; a cleared reference yields null, which also leads to a
          // fresh reference being stored.
          if (activeEngine.get() != args[2]) {
            // Weak so that tracking the engine does not keep it alive.
            activeEngine = new WeakReference<>(args[2]);
          }
          Map<String, Float> values = multipliers;
          // With no multipliers, the gain is left untouched and the instance is never queried.
          if (values.isEmpty()) {
            return;
          }
          // Keys are the identifier's toString form; a sound missing from the map keeps its
          // vanilla volume.
          Float multiplier = values.get(MemberBindings.call(identifier, args[1]).toString());
          float volume = (Float) args[0];
          // A gain of zero or below passes through unchanged, whatever the multiplier.
          if (multiplier == null || volume <= 0) {
            return;
          }
          // The category's gain at base volume 1F is passed as a supplier, so it is computed from
          // the engine only when SoundGain asks for it.
          args[0] = SoundGain.apply(volume, multiplier,
              () -> {
                Object sourceValue = MemberBindings.call(category, args[1]);
                return (Float) MemberBindings.call(calculate, args[2], 1F, sourceValue);
              });
        });
  }

  static InsnList callback(String session, String id) {
    MethodNode method = new MethodNode();
    InstructionAdapter out = new InstructionAdapter(method);
    Type object = Type.getType(Object.class);
    // Expects the gain float on top of the stack and the engine and instance in locals 0 and 1.
    // dup2X1 followed by pop2 turns [f, s, id] into [s, id, f].
    out.aconst(session);
    out.aconst(id);
    out.dup2X1();
    out.pop2();
    // Boxes the gain and stores it at index 0 of a new three-element array; the dupX1 and swap
    // steps keep a copy of the array beneath the value.
    out.invokestatic("java/lang/Float", "valueOf", "(F)Ljava/lang/Float;", false);
    out.iconst(3);
    out.newarray(object);
    out.dupX1();
    out.swap();
    out.iconst(0);
    out.swap();
    out.astore(object);
    out.dup();
    out.iconst(1);
    // Index 1 receives local 1 and index 2 receives local 0, which become the observer's args[1]
    // and args[2].
    out.load(1, object);
    out.astore(object);
    out.dup();
    out.iconst(2);
    out.load(0, object);
    out.astore(object);
    // dupX2 keeps a copy of the array beneath session and id, so index 0 can be read back after
    // observe returns.
    out.dupX2();
    out.invokestatic(
        "neutron/bridge/ModernEventBridgeV1",
        "observe",
        "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V",
        false);
    // The value read back is the gain as the observer left it; it must still be a Float for the
    // checkcast to pass.
    out.iconst(0);
    out.aload(object);
    out.checkcast(Type.getType(Float.class));
    out.invokevirtual("java/lang/Float", "floatValue", "()F", false);
    return method.instructions;
  }
}
