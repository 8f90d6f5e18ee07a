/*
 * Stand-in of the game's buffers a section is built into; the stand-in writes none.
 */
package net.minecraft.client.renderer;

/** Stand-in: section build buffers. */
public class SectionBufferBuilderPack {
}
