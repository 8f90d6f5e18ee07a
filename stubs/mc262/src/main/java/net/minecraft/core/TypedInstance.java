/*
 * Stand-in of the game's view of a registry value's instance: whether it carries a tag.
 */
package net.minecraft.core;

import net.minecraft.tags.TagKey;

/** Stand-in: an instance of a registry value. */
public interface TypedInstance<T> {
    boolean is(TagKey<T> tag);
}
