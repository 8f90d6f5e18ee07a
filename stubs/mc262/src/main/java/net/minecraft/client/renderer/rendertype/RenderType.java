/*
 * Stand-in of the game's render type: a name for how geometry is drawn.
 */
package net.minecraft.client.renderer.rendertype;

/** Stand-in: a render type. */
public record RenderType(String name) {
}
