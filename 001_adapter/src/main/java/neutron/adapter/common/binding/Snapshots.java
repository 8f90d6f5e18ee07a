/*
 * Reads game objects into the caller's state records. Player reads an entity's position and
 * rotation; the biome and dimension come from the caller, which resolves them through its own
 * members. Items reads an item stack's count and durability, with its id and display name from the
 * functions the caller supplies; an empty stack reads as null. Effects reads a living entity's
 * active effects the same way, with a duration of -1 for an infinite effect. Each binds its members
 * in its constructor, so an UnresolvedSymbolException there leaves the snapshot unbuilt.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

/** Game objects to PlayerState, ItemState and PotionState. */
public final class Snapshots {
    private static final String ENTITY = "net/minecraft/world/entity/";

    private Snapshots() {
    }

    /** An entity's position and rotation. */
    public static final class Player {
        private final MethodHandle x, y, z, yaw, pitch;

        public Player(MemberBindings bindings) {
            x = bindings.bind(ENTITY + "Entity#getX()D", MemberBindings.Kind.VIRTUAL);
            y = bindings.bind(ENTITY + "Entity#getY()D", MemberBindings.Kind.VIRTUAL);
            z = bindings.bind(ENTITY + "Entity#getZ()D", MemberBindings.Kind.VIRTUAL);
            yaw = bindings.bind(ENTITY + "Entity#getYRot()F", MemberBindings.Kind.VIRTUAL);
            pitch = bindings.bind(ENTITY + "Entity#getXRot()F", MemberBindings.Kind.VIRTUAL);
        }

        /** The player's state, with the biome name and dimension id the caller read. */
        public PlayerState read(Object player, String biome, String dimension) {
            return new PlayerState(
                    (Double) MemberBindings.call(x, player), (Double) MemberBindings.call(y, player),
                    (Double) MemberBindings.call(z, player), (Float) MemberBindings.call(yaw, player),
                    (Float) MemberBindings.call(pitch, player), biome, dimension);
        }
    }

    /** Item stacks. */
    public static final class Items {
        private static final String STACK = "net/minecraft/world/item/ItemStack";

        private final Function<Object, String> id;
        private final Function<Object, String> name;
        private final MethodHandle empty, count, damage, maxDamage;

        /** id and name read a non-empty stack's resource id and display name. */
        public Items(MemberBindings bindings, Function<Object, String> id, Function<Object, String> name) {
            this.id = id;
            this.name = name;
            empty = bindings.bind(STACK + "#isEmpty()Z", MemberBindings.Kind.VIRTUAL);
            count = bindings.bind(STACK + "#getCount()I", MemberBindings.Kind.VIRTUAL);
            damage = bindings.bind(STACK + "#getDamageValue()I", MemberBindings.Kind.VIRTUAL);
            maxDamage = bindings.bind(STACK + "#getMaxDamage()I", MemberBindings.Kind.VIRTUAL);
        }

        /** The stack's state, or null for an empty stack. */
        public ItemState state(Object stack) {
            if (stack == null || (Boolean) MemberBindings.call(empty, stack)) return null;
            return new ItemState(id.apply(stack), name.apply(stack),
                    (Integer) MemberBindings.call(count, stack),
                    (Integer) MemberBindings.call(damage, stack),
                    (Integer) MemberBindings.call(maxDamage, stack));
        }

        /**
         * The four armour slots, head first, each read from the stack slot returns for its index
         * 0 to 3; an empty slot is a null element.
         */
        public ItemState[] armor(IntFunction<Object> slot) {
            ItemState[] worn = new ItemState[4];
            for (int i = 0; i < worn.length; i++) worn[i] = state(slot.apply(i));
            return worn;
        }
    }

    /** Active effects. */
    public static final class Effects {
        private static final String INSTANCE = "net/minecraft/world/effect/MobEffectInstance";

        private final Function<Object, String> id;
        private final Function<Object, String> name;
        private final MethodHandle active, amplifier, duration, infinite;

        /** id and name read an effect instance's resource id and display name. */
        public Effects(MemberBindings bindings, Function<Object, String> id, Function<Object, String> name) {
            this.id = id;
            this.name = name;
            active = bindings.bind(ENTITY + "LivingEntity#getActiveEffects()Ljava/util/Collection;",
                    MemberBindings.Kind.VIRTUAL);
            amplifier = bindings.bind(INSTANCE + "#getAmplifier()I", MemberBindings.Kind.VIRTUAL);
            duration = bindings.bind(INSTANCE + "#getDuration()I", MemberBindings.Kind.VIRTUAL);
            infinite = bindings.bind(INSTANCE + "#isInfiniteDuration()Z", MemberBindings.Kind.VIRTUAL);
        }

        /** One effect instance's state. */
        public PotionState state(Object effect) {
            return new PotionState(id.apply(effect), name.apply(effect),
                    (Integer) MemberBindings.call(amplifier, effect),
                    (Boolean) MemberBindings.call(infinite, effect)
                            ? -1 : (Integer) MemberBindings.call(duration, effect));
        }

        /** The entity's active effects; empty for a null entity. */
        public List<PotionState> read(Object entity) {
            if (entity == null) return List.of();
            List<PotionState> states = new ArrayList<>();
            for (Object effect : (Collection<?>) MemberBindings.call(active, entity)) {
                states.add(state(effect));
            }
            return states;
        }
    }
}
