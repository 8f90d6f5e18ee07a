/*
 * Stand-in of the game's render type: how a texture is drawn, by name.
 */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** Stand-in: a render type. */
public record RenderType(String name, Identifier texture) {
}
