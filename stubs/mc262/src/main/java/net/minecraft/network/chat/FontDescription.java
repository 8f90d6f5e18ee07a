/*
 * Stand-in of the game's font names: a font resource by its id; DEFAULT is the game's own font.
 */
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** Stand-in: which font text is drawn in. */
public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** Stand-in: a font loaded from the resources under an id. */
    record Resource(Identifier id) implements FontDescription {
    }
}
