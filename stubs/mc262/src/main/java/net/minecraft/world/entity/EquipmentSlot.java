/*
 * Stand-in of the game's equipment slots.
 */
package net.minecraft.world.entity;

/** Stand-in: an equipment slot. */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
