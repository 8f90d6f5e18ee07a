/*
 * Inventory counters: how many items of one id the local player carries, and how many potions
 * whose effects include one effect id, summed over every inventory slot (armour and offhand too).
 * Items are identified through the item snapshots and potion effects through the effect
 * snapshots. A potion's effects come from its potion contents component, or on legacy releases
 * (items without components) from the potion utilities. bind registers the counters as the
 * InventoryCounters port; they are built, and their members bound, on the first query.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.spi.port.InventoryCounters;
import neutron.spi.state.ItemState;

/** Item and potion counts over the local player's inventory. */
public final class CounterInventory implements InventoryCounters {
    private final Supplier<Object> player;
    private final Snapshots.Items items;
    private final Snapshots.Effects effects;
    private final InventorySlots slots;
    /** Stack to its potion effects: PotionContents#getAllEffects, or PotionUtils#getMobEffects. */
    private final MethodHandle potion;
    private final Object contents;
    private final MethodHandle component;

    private CounterInventory(MemberBindings bindings, Supplier<Object> player, Snapshots.Items items,
            Snapshots.Effects effects, boolean legacy) {
        this.player = player;
        this.items = items;
        this.effects = effects;
        slots = new InventorySlots(bindings);
        if (legacy) {
            potion = bindings.bind("net/minecraft/world/item/alchemy/PotionUtils#getMobEffects("
                    + "Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;", MemberBindings.Kind.STATIC);
            contents = null;
            component = null;
        } else {
            potion = bindings.bind("net/minecraft/world/item/alchemy/PotionContents#getAllEffects()"
                    + "Ljava/lang/Iterable;", MemberBindings.Kind.VIRTUAL);
            contents = MemberBindings.call(bindings.bind(
                    "net/minecraft/core/component/DataComponents#POTION_CONTENTS", MemberBindings.Kind.GET_STATIC));
            component = bindings.bind("net/minecraft/core/component/DataComponentHolder#get("
                    + "Lnet/minecraft/core/component/DataComponentType;)Ljava/lang/Object;",
                    MemberBindings.Kind.VIRTUAL);
        }
    }

    /** Registers the counters in ports, reporting to unavailable when they cannot be built. */
    public static void bind(OptionalPorts ports, MemberBindings bindings, Supplier<Object> player,
            Snapshots.Items items, Snapshots.Effects effects, boolean legacy,
            Consumer<? super RuntimeException> unavailable) {
        ports.bind(InventoryCounters.class,
                () -> new CounterInventory(bindings, player, items, effects, legacy), unavailable);
    }

    @Override
    public int items(String id) {
        int count = 0;
        for (Object stack : slots.stacks(player.get(), true)) {
            ItemState state = items.state(stack);
            if (state != null && state.id().equals(id)) count += state.count();
        }
        return count;
    }

    @Override
    public int potions(String effect) {
        int count = 0;
        for (Object stack : slots.stacks(player.get(), true)) {
            ItemState state = items.state(stack);
            if (state != null && carries(stack, effect)) count += state.count();
        }
        return count;
    }

    private boolean carries(Object stack, String effect) {
        Object holder = component == null ? stack : MemberBindings.call(component, stack, contents);
        if (holder == null) return false;
        for (Object instance : (Iterable<?>) MemberBindings.call(potion, holder)) {
            if (effect.equals(effects.state(instance).id())) return true;
        }
        return false;
    }
}
