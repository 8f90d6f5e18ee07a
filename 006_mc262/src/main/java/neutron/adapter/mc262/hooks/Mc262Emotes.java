/*
 * Decides when the local player may start an emote and applies emote poses to player models during
 * rendering. Game members are reached through method handles bound from symbol strings. At the end
 * of `extractRenderState`, the extract hook stores a `Sample` keyed by the render state. For the
 * local player the sample comes from the installed sampler; for other visible players a record
 * goes into `actors`. The `setupAnim` hook then reads that sample, or builds one from `badges`,
 * and adds its angles onto the model parts vanilla has already posed. `invalidate` clears all
 * captured state and replaces `epoch`; it runs when the user changes or a screen opens.
 */
package neutron.adapter.mc262.hooks;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Supplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.v3.StateSnapshots;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.spi.Keys;
import neutron.spi.port.LocalEmotes;

final class Mc262Emotes implements LocalEmotes {
  /**
   * Id of the hook on `PlayerModel#setupAnim`, which applies the pose.
   */
  static final String EVENT = "local-player-pose";
  // `AvatarRenderer.extractRenderState`.
  static final String EXTRACT = "local-emote-extract";
  /**
   * Id of the hook on `Gui#setScreen`, which invalidates captured state.
   */
  static final String SCREEN = "local-emote-screen";
  /**
   * Prefixes joined with a member name to form the symbol strings passed to `MemberBindings.bind`.
   */
  private static final String MC = "net/minecraft/client/Minecraft#";
  private static final String ENTITY = "net/minecraft/world/entity/Entity#";
  private static final String KEY = "net/minecraft/client/KeyMapping#";
  private static final String MODEL = "net/minecraft/client/model/HumanoidModel#";
  private static final String PART = "net/minecraft/client/model/geom/ModelPart#";
  private static final String STATE = "net/minecraft/client/renderer/entity/state/AvatarRenderState";

  /**
   * Copy of one pose taken for a single render state; when `standing` is false, `apply` skips the
   * two step values so mounted players keep their vanilla leg pose.
   */
  private record Sample(
      float nod,
      float leftPitch,
      float rightPitch,
      float leftRoll,
      float rightRoll,
      float leftStep,
      float rightStep,
      boolean standing) {
    /**
     * Copies the seven pose fields in order and adds the standing flag.
     */
    Sample(LocalEmotes.Pose pose, boolean standing) {
      this(
          pose.nod,
          pose.leftPitch,
          pose.rightPitch,
          pose.leftRoll,
          pose.rightRoll,
          pose.leftStep,
          pose.rightStep,
          standing);
    }
  }

  private final Mc262Game game;
  private final ModernInput input;
  /**
   * All bound once in the constructor; every call through them can throw `Throwable`, which
   * callers route through `propagate`.
   */
  private final MethodHandle camera,
      user,
      focused,
      options,
      alive,
      spectator,
      sleeping,
      vehicle,
      x,
      y,
      z,
      down,
      boundKey,
      keyType,
      keyValue,
      head,
      leftArm,
      rightArm,
      leftLeg,
      rightLeg,
      pitch,
      setPitch,
      roll,
      setRoll;
  /**
   * Getters for the up, down, left, right and jump key mappings on the options object, in that
   * order; both `capture` and `movement` scan all five.
   */
  private final List<MethodHandle> movement;
  /**
   * Static type constants; `movement` compares a key's type against one of them by reference.
   */
  private final MethodHandle keyboardType, mouseType;
  private final StateSnapshots<Sample> samples = new StateSnapshots<>();
  private final EmoteRenderActors actors = new EmoteRenderActors();
  /**
   * Stay null until `bindRemote` runs; `remoteEnabled` and `visible` depend on them.
   */
  private MethodHandle invisible, spectatorState, actorId, stateId;
  private ProviderBadges badges;

  private Supplier<LocalEmotes.Pose> sampler;
  /**
   * Compared by reference in `capture` so that a change of user invalidates everything captured.
   */
  private Object lastUser;
  // Replaced whenever captured emote state is invalidated.
  private Object epoch = new Object();

  /**
   * Binds every local member eagerly; for release "26.2" the keyboard type is read from the
   * `KEYSYM` constant, and for any other release from `KEYBOARD`.
   */
  Mc262Emotes(
      MemberBindings bindings, Mc262Game game, ModernInput input, String release) {
    this.game = game;
    this.input = input;
    camera = bindings.bind(MC + "getCameraEntity()Lnet/minecraft/world/entity/Entity;", MemberBindings.Kind.VIRTUAL);
    user = bindings.bind(MC + "getUser()Lnet/minecraft/client/User;", MemberBindings.Kind.VIRTUAL);
    focused = bindings.bind(MC + "isWindowActive()Z", MemberBindings.Kind.VIRTUAL);
    options = bindings.bind(MC + "options", MemberBindings.Kind.GET);
    alive = bindings.bind(ENTITY + "isAlive()Z", MemberBindings.Kind.VIRTUAL);
    spectator = bindings.bind(ENTITY + "isSpectator()Z", MemberBindings.Kind.VIRTUAL);
    sleeping = bindings.bind("net/minecraft/world/entity/LivingEntity#isSleeping()Z", MemberBindings.Kind.VIRTUAL);
    vehicle = bindings.bind(ENTITY + "getVehicle()Lnet/minecraft/world/entity/Entity;", MemberBindings.Kind.VIRTUAL);
    x = bindings.bind(ENTITY + "getX()D", MemberBindings.Kind.VIRTUAL);
    y = bindings.bind(ENTITY + "getY()D", MemberBindings.Kind.VIRTUAL);
    z = bindings.bind(ENTITY + "getZ()D", MemberBindings.Kind.VIRTUAL);
    movement =
        java.util.stream.Stream.of("keyUp", "keyDown", "keyLeft", "keyRight", "keyJump")
            .map(name -> bindings.bind("net/minecraft/client/Options#" + name, MemberBindings.Kind.GET))
            .toList();
    down = bindings.bind(KEY + "isDown()Z", MemberBindings.Kind.VIRTUAL);
    boundKey = bindings.bind(KEY + "key", MemberBindings.Kind.GET);
    String type = "com/mojang/blaze3d/platform/InputConstants$Type#";
    String key = "com/mojang/blaze3d/platform/InputConstants$Key#";
    keyType = bindings.bind(key + "getType()Lcom/mojang/blaze3d/platform/InputConstants$Type;", MemberBindings.Kind.VIRTUAL);
    keyValue = bindings.bind(key + "getValue()I", MemberBindings.Kind.VIRTUAL);
    keyboardType = bindings.bind(type + (!"26.2".equals(release) ? "KEYBOARD" : "KEYSYM"), MemberBindings.Kind.GET_STATIC);
    mouseType = bindings.bind(type + "MOUSE", MemberBindings.Kind.GET_STATIC);
    head = bindings.bind(MODEL + "head", MemberBindings.Kind.GET);
    leftArm = bindings.bind(MODEL + "leftArm", MemberBindings.Kind.GET);
    rightArm = bindings.bind(MODEL + "rightArm", MemberBindings.Kind.GET);
    leftLeg = bindings.bind(MODEL + "leftLeg", MemberBindings.Kind.GET);
    rightLeg = bindings.bind(MODEL + "rightLeg", MemberBindings.Kind.GET);
    pitch = bindings.bind(PART + "xRot", MemberBindings.Kind.GET);
    setPitch = bindings.bind(PART + "xRot", MemberBindings.Kind.SET);
    roll = bindings.bind(PART + "zRot", MemberBindings.Kind.GET);
    setRoll = bindings.bind(PART + "zRot", MemberBindings.Kind.SET);
  }

  /**
   * Clears both per-state stores and swaps `epoch` for a fresh object, so any `Origin` already
   * handed out holds an epoch that no longer matches.
   */
  void invalidate() {
    actors.clear();
    epoch = new Object();
    samples.clear();
  }

  /**
   * Binds the members the remote-player path needs; until this runs, remote emotes cannot be
   * enabled.
   */
  void bindRemote(MemberBindings bindings) {
    invisible = bindings.bind(
        "net/minecraft/client/renderer/entity/state/EntityRenderState#isInvisible",
        MemberBindings.Kind.GET);
    spectatorState = bindings.bind(STATE + "#isSpectator", MemberBindings.Kind.GET);
    actorId = bindings.bind(ENTITY + "getId()I", MemberBindings.Kind.VIRTUAL);
    stateId = bindings.bind(STATE + "#id", MemberBindings.Kind.GET);
  }

  void bindBadges(ProviderBadges badges) {
    this.badges = badges;
  }

  @Override
  public void remoteEnabled(boolean enabled) {
    // The request is ignored (actors stay disabled) when `bindRemote` has not bound `stateId`.
    actors.enabled(enabled && stateId != null);
  }

  @Override
  public LocalEmotes.Origin capture() {
    Object player = game.player(), client = game.minecraft();
    try {
      if (player == null || player != camera.invoke(client)
          || !(boolean) focused.invoke(client)
          || !(boolean) alive.invoke(player)
          || (boolean) spectator.invoke(player)
          || (boolean) sleeping.invoke(player)) {
        return null;
      }
      Object options = this.options.invoke(client);
      // Holding any movement or jump key also refuses an emote.
      for (MethodHandle field : movement) {
        if ((boolean) down.invoke(field.invoke(options))) {
          return null;
        }
      }
      Object currentUser = user.invoke(client);
      // A new user object invalidates before the origin is built, so the returned origin already
      // carries the new epoch.
      if (currentUser != lastUser) {
        invalidate();
        lastUser = currentUser;
      }
      return new LocalEmotes.Origin(
          player,
          game.level(),
          epoch,
          vehicle.invoke(player),
          (double) x.invoke(player),
          (double) y.invoke(player),
          (double) z.invoke(player));
    } catch (Throwable error) {
      throw propagate(error);
    }
  }

  @Override
  public boolean movement(int binding) {
    boolean mouse = Keys.isMouse(binding);
    try {
      Object options = this.options.invoke(game.minecraft());
      Object type = (mouse ? mouseType : keyboardType).invoke();
      for (MethodHandle field : movement) {
        Object key = boundKey.invoke(field.invoke(options));
        // A mouse binding skips keyboard keys and the reverse, so equal native codes from
        // different devices never match.
        if (keyType.invoke(key) != type) {
          continue;
        }
        int nativeCode = (int) keyValue.invoke(key);
        OptionalInt persisted =
            mouse ? input.mouseBinding(nativeCode) : input.keyboardBinding(nativeCode);
        if (persisted.isPresent() && persisted.getAsInt() == binding) {
          return true;
        }
      }
      return false;
    } catch (Throwable error) {
      throw propagate(error);
    }
  }

  @Override
  public void sampler(Supplier<LocalEmotes.Pose> sampler) {
    // Drops snapshots taken with the previous sampler before installing the new one.
    samples.clear();
    this.sampler = sampler;
  }

  HookSpec extractHook() {
    // Fires on every normal return; the handler receives the rendered entity first and its render
    // state second.
    return new HookSpec(
        EXTRACT,
        "net/minecraft/client/renderer/entity/player/AvatarRenderer#extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        HookSpec.Site.NORMAL_RETURNS,
        1,
        List.of(0, 1),
        false,
        (events, args) -> extract(args[0], args[1]));
  }

  /**
   * Stores at most one entry per render state: a local `Sample`, a remote actor record, or
   * nothing.
   */
  private void extract(Object actor, Object state) {
    // The vanilla state object is reused, so stale data must not survive a
    // return that produces no snapshot.
    samples.remove(state);
    actors.remove(state);
    // Other players are recorded only while remote emotes are enabled, badges are bound and the
    // state is neither invisible nor spectating.
    if (actor != game.player()) {
      if (actors.enabled() && badges != null) {
        try {
          if (visible(state)) {
            actors.capture(
                state, actor, badges.remotePlayer(actor), vehicle.invoke(actor) != null);
          }
        } catch (Throwable error) {
          throw propagate(error);
        }
      }
      return;
    }
    // With no sampler, or a null pose, the state keeps no sample and `apply` leaves the local
    // model untouched.
    if (sampler == null) {
      return;
    }
    LocalEmotes.Pose pose = sampler.get();
    if (pose == null) {
      return;
    }
    try {
      // Standing means the actor has no vehicle at extract time.
      samples.publish(state, new Sample(pose, vehicle.invoke(actor) == null));
    } catch (Throwable error) {
      throw propagate(error);
    }
  }

  /**
   * Reads the invisible and spectator flags from the render state; needs the handles set by
   * `bindRemote`.
   */
  private boolean visible(Object state) throws Throwable {
    return !(boolean) invisible.invoke(state) && !(boolean) spectatorState.invoke(state);
  }

  HookSpec hook() {
    // Runs after vanilla `setupAnim` has set the angles, so the sample's values are added on top
    // of them.
    return new HookSpec(
        EVENT,
        "net/minecraft/client/model/player/PlayerModel#setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
        HookSpec.Site.NORMAL_RETURNS,
        1,
        List.of(-1, 0),
        false,
        (events, args) -> apply(args[0], args[1]));
  }

  HookSpec screenHook() {
    // Runs on entry. A null screen argument does not invalidate, and nothing happens while no
    // sampler is installed.
    return new HookSpec(
        SCREEN,
        "net/minecraft/client/gui/Gui#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
        HookSpec.Site.ENTRY,
        1,
        List.of(0),
        false,
        (events, args) -> {
          // Opening a screen drops the captured emote state.
          if (sampler != null && args[0] != null) {
            invalidate();
          }
        });
  }

  private void apply(Object model, Object state) {
    // Nothing to apply when there is neither a local sampler nor enabled remote actors.
    if (sampler == null && !actors.enabled()) {
      return;
    }
    try {
      Sample sample = samples.get(state);
      if (sample == null) {
        // Remote path: the state must still be visible and must have been recorded during extract.
        EmoteRenderActors.Actor extracted = actors.get(state);
        if (extracted == null || badges == null || !visible(state)) {
          return;
        }
        Object actor = extracted.actor().get();
        // Skips the pose when the actor is gone or the entity id no longer matches the state's id.
        if (actor == null || (int) actorId.invoke(actor) != (int) stateId.invoke(state)) {
          return;
        }
        LocalEmotes.Pose pose = badges.emotePose(extracted.identity(), actor);
        if (pose == null) {
          return;
        }
        sample = new Sample(
            pose, !extracted.mounted() && vehicle.invoke(actor) == null);
      }
      add(head.invoke(model), pitch, setPitch, sample.nod);
      Object left = leftArm.invoke(model), right = rightArm.invoke(model);
      add(left, pitch, setPitch, sample.leftPitch);
      add(right, pitch, setPitch, sample.rightPitch);
      add(left, roll, setRoll, sample.leftRoll);
      add(right, roll, setRoll, sample.rightRoll);
      if (sample.standing) {
        add(leftLeg.invoke(model), pitch, setPitch, sample.leftStep);
        add(rightLeg.invoke(model), pitch, setPitch, sample.rightStep);
      }
    } catch (Throwable error) {
      throw propagate(error);
    }
  }

  /**
   * Reads the current angle, adds `delta` and writes it back. Example: xRot 0.3 plus delta 0.5
   * becomes 0.8.
   */
  private static void add(Object part, MethodHandle read, MethodHandle write, float delta)
      throws Throwable {
    // The vanilla field is a float.
    write.invoke(part, (float) read.invoke(part) + delta);
  }


  /**
   * Rethrows an `Error` directly, returns a `RuntimeException` unchanged, and wraps anything else
   * in `IllegalStateException`. Returning the exception lets callers write `throw
   * propagate(error)`.
   */
  private static RuntimeException propagate(Throwable error) {
    if (error instanceof Error) {
      throw (Error) error;
    }
    if (error instanceof RuntimeException) {
      return (RuntimeException) error;
    }
    return new IllegalStateException(error);
  }

}
