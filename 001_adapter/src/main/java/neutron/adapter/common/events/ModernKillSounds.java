/*
 * Reports the local player's melee hits on living targets to a single listener and plays interface
 * sounds on request. bind builds all handles and sound objects up front, then registers a hook on
 * the game mode's attack method whose observer calls attacked with the attacker and the target.
 * play and stopOwned share the owned list of sound instances created here, so stopOwned silences
 * only those. close detaches the listener before stopping the owned sounds.
 */
package neutron.adapter.common.events;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.G2mKillSounds;

/**
 * {@link G2mKillSounds} port: reports melee attacks by the local player on
 * living targets and plays UI sounds through the client sound manager.
 */
public final class ModernKillSounds implements G2mKillSounds {
    public static final String EVENT = "kill-sounds-attack";
    static final String ATTACK = "net/minecraft/client/multiplayer/"
            + "MultiPlayerGameMode#attack(Lnet/minecraft/world/entity/player/Player;"
            + "Lnet/minecraft/world/entity/Entity;)V";

    /**
     * The suppliers are read on each attack, so the checks use the current player and level rather
     * than those at bind time.
     */
    private final Supplier<?> level;
    private final Supplier<?> player;
    private final Class<?> living;
    private final MethodHandle entityLevel;
    private final MethodHandle dead;
    private final MethodHandle deathTime;
    private final MethodHandle removed;
    private final MethodHandle spectator;
    private final MethodHandle create;
    private final MethodHandle play;
    private final MethodHandle active;
    private final MethodHandle stop;
    /**
     * Keys are the four sound ids accepted by play; a key missing from the map yields null, which
     * play passes straight to forUI.
     */
    private final Map<String, Object> sounds;
    private final Object manager;
    private final List<Object> owned = new ArrayList<>();
    private Consumer<Object> listener;

    public static ModernKillSounds bind(Host host, MemberBindings bindings,
            Object client, Supplier<?> level, Supplier<?> player,
            List<HookSpec> hooks) {
        // Construction happens before hooks.add, so a missing member leaves no hook registered and
        // bind returns null after logging.
        try {
            ModernKillSounds port = new ModernKillSounds(host.releaseId(),
                    bindings, client, level, player);
            hooks.add(new HookSpec(EVENT, ATTACK,
                    HookSpec.Site.LOCAL_MELEE, 1,
                    java.util.List.of(0, 1), false,
                    (events, args) -> port.attacked(args[0], args[1])));
            return port;
        } catch (UnresolvedSymbolException unavailable) {
            host.log("Kill Sounds unavailable", unavailable);
            return null;
        }
    }

    private ModernKillSounds(String release, MemberBindings bindings,
            Object client, Supplier<?> level, Supplier<?> player) {
        this.level = level;
        this.player = player;
        String entity = "net/minecraft/world/entity/";
        living = bindings.type(entity + "LivingEntity");
        entityLevel = bindings.bind(entity + "Entity#level()L"
                        + "net/minecraft/world/level/Level;",
                MemberBindings.Kind.VIRTUAL);
        removed = bindings.bind(entity + "Entity#isRemoved()Z",
                MemberBindings.Kind.VIRTUAL);
        dead = bindings.bind(entity
                + "LivingEntity#isDeadOrDying()Z",
                MemberBindings.Kind.VIRTUAL);
        deathTime = bindings.bind(entity + "LivingEntity#deathTime",
                MemberBindings.Kind.GET);
        spectator = bindings.bind(entity + "player/Player#isSpectator()Z",
                MemberBindings.Kind.VIRTUAL);
        String sm = "net/minecraft/client/sounds/SoundManager";
        String resources = "net/minecraft/client/resources/sounds/";
        String instance = "(L" + resources + "SoundInstance;)";
        // The sound manager is fetched once from the client here and reused for every play,
        // isActive and stop call.
        manager = MemberBindings.call(bindings.bind("net/minecraft/client/"
                + "Minecraft#getSoundManager()L" + sm + ";",
                MemberBindings.Kind.VIRTUAL), client);
        // play returns void on 1.20.1 and 1.21.4 and a PlayResult on other releases, so the
        // descriptor has to match the release.
        play = bindings.bind(sm + "#play" + instance
                + (release.equals("1.20.1") || release.equals("1.21.4")
                ? "V" : "Lnet/minecraft/client/sounds/SoundEngine$PlayResult;"),
                MemberBindings.Kind.VIRTUAL);
        active = bindings.bind(sm + "#isActive" + instance + "Z",
                MemberBindings.Kind.VIRTUAL);
        stop = bindings.bind(sm + "#stop" + instance + "V",
                MemberBindings.Kind.VIRTUAL);
        // On 26.4 forUI takes a Holder, so the pickup, level-up and scream events are wrapped with
        // Holder#direct before being stored.
        boolean holderSound = release.equals("26.4");
        create = bindings.bind(resources + "SimpleSoundInstance#forUI(L"
                + (holderSound ? "net/minecraft/core/Holder"
                : "net/minecraft/sounds/SoundEvent") + ";FF)L"
                + resources + "SimpleSoundInstance;",
                MemberBindings.Kind.STATIC);
        String events = "net/minecraft/sounds/SoundEvents#";
        MethodHandle direct = holderSound
                ? bindings.bind("net/minecraft/core/Holder#direct("
                + "Ljava/lang/Object;)Lnet/minecraft/core/Holder;",
                MemberBindings.Kind.STATIC) : null;
        Object pickup = MemberBindings.call(bindings.bind(events
                + "EXPERIENCE_ORB_PICKUP", MemberBindings.Kind.GET_STATIC));
        Object levelUp = MemberBindings.call(bindings.bind(events
                + "PLAYER_LEVELUP", MemberBindings.Kind.GET_STATIC));
        Object scream = MemberBindings.call(bindings.bind(events
                + "GHAST_SCREAM", MemberBindings.Kind.GET_STATIC));
        Object pling = MemberBindings.call(bindings.bind(events
                + "NOTE_BLOCK_PLING", MemberBindings.Kind.GET_STATIC));
        // Map.of rejects null values, so a sound field read as null ends construction with an
        // exception.
        sounds = Map.of(
                "minecraft:entity.experience_orb.pickup", holderSound
                        ? MemberBindings.call(direct, pickup) : pickup,
                "minecraft:entity.player.levelup", holderSound
                        ? MemberBindings.call(direct, levelUp) : levelUp,
                "minecraft:entity.ghast.scream", holderSound
                        ? MemberBindings.call(direct, scream) : scream,
                "minecraft:block.note_block.pling", holderSound
                        ? pling : MemberBindings.call(bindings.bind("net/"
                        + "minecraft/core/Holder#value()Ljava/lang/Object;",
                        MemberBindings.Kind.VIRTUAL), pling));
    }

    private void attacked(Object attacker, Object target) {
        // The hit is dropped unless a listener is set, the attacker is the current non-spectator
        // player, and the target is a different living entity in the current level that is neither
        // removed nor dying.
        if (listener == null || attacker != player.get()
                || attacker == null || attacker == target
                || (Boolean) MemberBindings.call(spectator, attacker)
                || !living.isInstance(target)
                || MemberBindings.call(entityLevel, target) != level.get()
                || (Boolean) MemberBindings.call(removed, target)
                || dying(target)) {
            return;
        }
        listener.accept(target);
    }

    @Override
    public void listen(Consumer<Object> listener) {
        this.listener = listener;
    }

    @Override
    public boolean dying(Object target) {
        // A target counts as dying when isDeadOrDying is true or deathTime is above 0, so an
        // entity still in its death animation is included. Non-living targets are never dying.
        return living.isInstance(target)
                && ((Boolean) MemberBindings.call(dead, target)
                || (Integer) MemberBindings.call(deathTime, target) > 0);
    }

    @Override
    public void play(String key, float volume, float pitch) {
        // Instances that the manager no longer reports as active are pruned first, so the list
        // does not grow across many plays.
        owned.removeIf(playing -> !(Boolean) MemberBindings.call(active,
                manager, playing));
        // forUI receives pitch before volume.
        Object sound = MemberBindings.call(create, sounds.get(key),
                pitch, volume);
        owned.add(sound);
        MemberBindings.call(play, manager, sound);
    }

    @Override
    public void stopOwned() {
        // Only instances that are still active are stopped. The list is then cleared, so a second
        // call does nothing.
        for (Object sound : owned) {
            if ((Boolean) MemberBindings.call(active, manager, sound)) {
                MemberBindings.call(stop, manager, sound);
            }
        }
        owned.clear();
    }

    @Override
    public void close() {
        // The listener is cleared first, so attacked ignores any later hit.
        listen(null);
        stopOwned();
    }
}
