/*
 * Stand-in of the game's tag data format; a tag is held as its text.
 */
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/** Stand-in: the tag data format. */
public final class NbtOps implements DynamicOps<String> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public String createString(String value) {
        return value;
    }
}
