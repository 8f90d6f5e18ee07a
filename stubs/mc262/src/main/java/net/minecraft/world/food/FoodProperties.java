/*
 * Stand-in of the game's food component: the nutrition an item restores and its saturation.
 */
package net.minecraft.world.food;

/** Stand-in: food values. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
