/*
 * Decides when the local player may start an emote and applies emote poses to player models during
 * rendering, for the releases that extract avatar render states (26.1 and 1.21.11; each keeps a thin
 * subclass). Game members are reached through method handles bound from symbol strings.
 * At the end of AvatarRenderer#extractRenderState the extract hook keeps one entry per render
 * state: for the local player a Sample from the installed sampler, for another visible player a
 * weak reference with its badge identity while remote emotes are on. The PlayerModel#setupAnim
 * hook then reads that entry, asking the badges for a remote player's pose, and adds its angles
 * onto the model parts vanilla has already posed. invalidate clears all captured state and
 * replaces the epoch; it runs when the user changes, when input is reset and when a screen opens.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Supplier;
import java.util.stream.Stream;

import neutron.adapter.common.badges.BadgeAdapter;
import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.input.ModernInput;
import neutron.spi.Keys;
import neutron.spi.port.LocalEmotes;

public class ModernEmotes implements LocalEmotes {
    /** The game state the emotes read: the client, its player and its level. */
    public interface Game {
        Object minecraft();

        Object player();

        Object level();
    }

    /** Hook ids: the pose on PlayerModel#setupAnim, the capture at extraction, and the screen reset. */
    public static final String EVENT = "local-player-pose", EXTRACT = "local-emote-extract", SCREEN = "local-emote-screen";
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String ENTITY = "net/minecraft/world/entity/Entity#";
    private static final String KEY = "net/minecraft/client/KeyMapping#";
    private static final String MODEL = "net/minecraft/client/model/HumanoidModel#";
    private static final String PART = "net/minecraft/client/model/geom/ModelPart#";
    private static final String STATE = "net/minecraft/client/renderer/entity/state/AvatarRenderState";
    private static final String INPUT = "com/mojang/blaze3d/platform/InputConstants$";

    /** One pose taken for one render state; without standing the legs keep their vanilla pose. */
    private record Sample(float nod, float leftPitch, float rightPitch, float leftRoll, float rightRoll,
                          float leftStep, float rightStep, boolean standing) {
        Sample(LocalEmotes.Pose pose, boolean standing) {
            this(pose.nod, pose.leftPitch, pose.rightPitch, pose.leftRoll, pose.rightRoll,
                    pose.leftStep, pose.rightStep, standing);
        }
    }

    /** Another player seen at extraction, held weakly, with who it was and whether it rode. */
    private record Actor(WeakReference<Object> actor, BadgeAdapter.RemotePlayer identity, boolean mounted) {}

    private final Game game;
    private final ModernInput input;
    private final MethodHandle camera, user, focused, options, alive, spectator, sleeping, vehicle, x, y, z,
            down, boundKey, keyType, keyValue, keyboardType, mouseType, head, leftArm, rightArm, leftLeg,
            rightLeg, pitch, setPitch, roll, setRoll;
    /** The up, down, left, right and jump key mappings of the options. */
    private final List<MethodHandle> movement;
    private final StateSnapshots<Sample> samples = new StateSnapshots<>();
    private final StateSnapshots<Actor> actors = new StateSnapshots<>();
    /** Null until bindRemote has run; remote emotes stay off without them. */
    private MethodHandle invisible, spectatorState, actorId, stateId;
    private ProviderBadges badges;
    private boolean remote;
    private Supplier<LocalEmotes.Pose> sampler;
    /** Compared by reference, so a change of user invalidates everything captured. */
    private Object lastUser;
    private Object epoch = new Object();

    public ModernEmotes(MemberBindings bindings, Game game, ModernInput input) {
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
        movement = Stream.of("keyUp", "keyDown", "keyLeft", "keyRight", "keyJump")
                .map(name -> bindings.bind("net/minecraft/client/Options#" + name, MemberBindings.Kind.GET))
                .toList();
        down = bindings.bind(KEY + "isDown()Z", MemberBindings.Kind.VIRTUAL);
        boundKey = bindings.bind(KEY + "key", MemberBindings.Kind.GET);
        keyType = bindings.bind(INPUT + "Key#getType()L" + INPUT + "Type;", MemberBindings.Kind.VIRTUAL);
        keyValue = bindings.bind(INPUT + "Key#getValue()I", MemberBindings.Kind.VIRTUAL);
        // The keyboard type is named after GLFW's key symbols.
        keyboardType = bindings.bind(INPUT + "Type#KEYSYM", MemberBindings.Kind.GET_STATIC);
        mouseType = bindings.bind(INPUT + "Type#MOUSE", MemberBindings.Kind.GET_STATIC);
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

    /** Drops every captured sample and actor and starts a new epoch, so older origins go stale. */
    public void invalidate() {
        actors.clear();
        samples.clear();
        epoch = new Object();
    }

    /** Binds the members the remote-player path needs. */
    public void bindRemote(MemberBindings bindings) {
        invisible = bindings.bind("net/minecraft/client/renderer/entity/state/EntityRenderState#isInvisible",
                MemberBindings.Kind.GET);
        spectatorState = bindings.bind(STATE + "#isSpectator", MemberBindings.Kind.GET);
        actorId = bindings.bind(ENTITY + "getId()I", MemberBindings.Kind.VIRTUAL);
        stateId = bindings.bind(STATE + "#id", MemberBindings.Kind.GET);
    }

    public void bindBadges(ProviderBadges badges) {
        this.badges = badges;
    }

    @Override
    public void remoteEnabled(boolean enabled) {
        // Stays off while bindRemote has not bound the state's id; off drops every actor.
        remote = enabled && stateId != null;
        if (!remote) actors.clear();
    }

    @Override
    public LocalEmotes.Origin capture() {
        Object player = game.player(), client = game.minecraft();
        try {
            if (player == null || player != camera.invoke(client) || !(boolean) focused.invoke(client)
                    || !(boolean) alive.invoke(player) || (boolean) spectator.invoke(player)
                    || (boolean) sleeping.invoke(player)) {
                return null;
            }
            // Holding a movement or jump key refuses an emote.
            Object settings = options.invoke(client);
            for (MethodHandle mapping : movement) {
                if ((boolean) down.invoke(mapping.invoke(settings))) return null;
            }
            Object current = user.invoke(client);
            if (current != lastUser) {
                invalidate();
                lastUser = current;
            }
            return new LocalEmotes.Origin(player, game.level(), epoch, vehicle.invoke(player),
                    (double) x.invoke(player), (double) y.invoke(player), (double) z.invoke(player));
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }

    @Override
    public boolean movement(int binding) {
        boolean mouse = Keys.isMouse(binding);
        try {
            Object settings = options.invoke(game.minecraft());
            Object type = (mouse ? mouseType : keyboardType).invoke();
            for (MethodHandle mapping : movement) {
                Object key = boundKey.invoke(mapping.invoke(settings));
                // Only keys of the binding's device compare, so equal codes of a key and a button differ.
                if (keyType.invoke(key) != type) continue;
                int code = (int) keyValue.invoke(key);
                OptionalInt bound = mouse ? input.mouseBinding(code) : input.keyboardBinding(code);
                if (bound.isPresent() && bound.getAsInt() == binding) return true;
            }
            return false;
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }

    @Override
    public void sampler(Supplier<LocalEmotes.Pose> sampler) {
        samples.clear();
        this.sampler = sampler;
    }

    public HookSpec extractHook() {
        return new HookSpec(EXTRACT, "net/minecraft/client/renderer/entity/player/AvatarRenderer#extractRenderState("
                + "Lnet/minecraft/world/entity/Avatar;L" + STATE + ";F)V", HookSpec.Site.NORMAL_RETURNS, 1,
                List.of(0, 1), false, (events, args) -> extract(args[0], args[1]));
    }

    public HookSpec hook() {
        // After vanilla setupAnim, so the sample's angles add onto its pose.
        return new HookSpec(EVENT, "net/minecraft/client/model/player/PlayerModel#setupAnim(L" + STATE + ";)V",
                HookSpec.Site.NORMAL_RETURNS, 1, List.of(-1, 0), false, (events, args) -> apply(args[0], args[1]));
    }

    public HookSpec screenHook() {
        // The screen is kept on Minecraft; opening one (not closing) drops the captured state.
        return new HookSpec(SCREEN, MC + "setScreen(Lnet/minecraft/client/gui/screens/Screen;)V",
                HookSpec.Site.ENTRY, 1, List.of(0), false, (events, args) -> {
                    if (sampler != null && args[0] != null) invalidate();
                });
    }

    /** Keeps at most one entry per render state, which the game reuses, so stale ones go first. */
    private void extract(Object actor, Object state) {
        samples.remove(state);
        actors.remove(state);
        try {
            if (actor != game.player()) {
                if (remote && badges != null && visible(state)) {
                    actors.publish(state, new Actor(new WeakReference<>(actor), badges.remotePlayer(actor),
                            vehicle.invoke(actor) != null));
                }
                return;
            }
            LocalEmotes.Pose pose = sampler == null ? null : sampler.get();
            if (pose != null) samples.publish(state, new Sample(pose, vehicle.invoke(actor) == null));
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }

    private boolean visible(Object state) throws Throwable {
        return !(boolean) invisible.invoke(state) && !(boolean) spectatorState.invoke(state);
    }

    private void apply(Object model, Object state) {
        if (sampler == null && !remote) return;
        try {
            Sample sample = samples.get(state);
            if (sample == null) {
                // A remote player still visible, still the entity of this state, with a pose now.
                Actor extracted = remote ? actors.get(state) : null;
                if (extracted == null || badges == null || !visible(state)) return;
                Object actor = extracted.actor().get();
                if (actor == null || (int) actorId.invoke(actor) != (int) stateId.invoke(state)) return;
                LocalEmotes.Pose pose = badges.emotePose(extracted.identity(), actor);
                if (pose == null) return;
                sample = new Sample(pose, !extracted.mounted() && vehicle.invoke(actor) == null);
            }
            add(head.invoke(model), pitch, setPitch, sample.nod());
            Object left = leftArm.invoke(model), right = rightArm.invoke(model);
            add(left, pitch, setPitch, sample.leftPitch());
            add(right, pitch, setPitch, sample.rightPitch());
            add(left, roll, setRoll, sample.leftRoll());
            add(right, roll, setRoll, sample.rightRoll());
            if (sample.standing()) {
                add(leftLeg.invoke(model), pitch, setPitch, sample.leftStep());
                add(rightLeg.invoke(model), pitch, setPitch, sample.rightStep());
            }
        } catch (Throwable error) {
            throw MemberBindings.invocationFailure(error);
        }
    }

    /** Adds delta to the part's angle: xRot 0.3 plus 0.5 becomes 0.8. */
    private static void add(Object part, MethodHandle read, MethodHandle write, float delta) throws Throwable {
        write.invoke(part, (float) read.invoke(part) + delta);
    }
}
