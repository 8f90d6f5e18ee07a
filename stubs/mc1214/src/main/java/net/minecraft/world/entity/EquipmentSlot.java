/*
 * Stand-in of the game's equipment slots: the four armour slots.
 */
package net.minecraft.world.entity;

/** Stand-in: where a stack is worn. */
public enum EquipmentSlot {
    FEET, LEGS, CHEST, HEAD
}
