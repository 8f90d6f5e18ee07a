/*
 * Stand-in of the game's component types that the stand-in's items carry: damage, maximum
 * damage, food and potion contents.
 */
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;

/** Stand-in: the component types. */
public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = new Named<>("damage");
    public static final DataComponentType<Integer> MAX_DAMAGE = new Named<>("max_damage");
    public static final DataComponentType<FoodProperties> FOOD = new Named<>("food");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new Named<>("potion_contents");

    private DataComponents() {
    }

    private record Named<T>(String name) implements DataComponentType<T> {
    }
}
