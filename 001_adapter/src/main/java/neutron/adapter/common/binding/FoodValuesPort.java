/*
 * Food values of the local player's held item, read from its item components: the food component
 * of the stack in the main hand gives the nutrition it restores and its saturation. held answers
 * null without a player or when the item is no food.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.spi.port.FoodValues;

/** Nutrition and saturation of the held item, from its food component. */
public final class FoodValuesPort implements FoodValues {
    private static final String FOOD = "net/minecraft/world/food/FoodProperties";

    private final Supplier<Object> player;
    private final Object component;
    private final MethodHandle mainHand;
    private final MethodHandle get;
    private final MethodHandle nutrition;
    private final MethodHandle saturation;

    private FoodValuesPort(MemberBindings bindings, Supplier<Object> player) {
        this.player = player;
        component = MemberBindings.call(bindings.bind(
                "net/minecraft/core/component/DataComponents#FOOD", MemberBindings.Kind.GET_STATIC));
        mainHand = bindings.bind("net/minecraft/world/entity/LivingEntity#getMainHandItem()"
                + "Lnet/minecraft/world/item/ItemStack;", MemberBindings.Kind.VIRTUAL);
        get = bindings.bind("net/minecraft/core/component/DataComponentHolder#get("
                + "Lnet/minecraft/core/component/DataComponentType;)Ljava/lang/Object;",
                MemberBindings.Kind.VIRTUAL);
        nutrition = bindings.bind(FOOD + "#nutrition()I", MemberBindings.Kind.VIRTUAL);
        saturation = bindings.bind(FOOD + "#saturation()F", MemberBindings.Kind.VIRTUAL);
    }

    /** Food values read from the item components of the stacks of the given player. */
    public static FoodValuesPort components(MemberBindings bindings, Supplier<Object> player) {
        return new FoodValuesPort(bindings, player);
    }

    @Override
    public Food held() {
        Object self = player.get();
        Object food = self == null ? null
                : MemberBindings.call(get, MemberBindings.call(mainHand, self), component);
        return food == null ? null : new Food((Integer) MemberBindings.call(nutrition, food),
                (Float) MemberBindings.call(saturation, food));
    }
}
