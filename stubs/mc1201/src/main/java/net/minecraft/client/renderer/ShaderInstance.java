/*
 * Stand-in of the game's shader program: a named value, nothing more.
 */
package net.minecraft.client.renderer;

/** Stand-in: a shader program. */
public record ShaderInstance(String name) {
}
