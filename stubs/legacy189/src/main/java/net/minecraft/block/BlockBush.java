/*
 * Stand-in of the 1.8.9 game's plants (tall grass, flowers).
 */
package net.minecraft.block;

/** Stand-in: a plant. */
public class BlockBush extends Block {
    public BlockBush(String name) {
        super(name);
    }
}
