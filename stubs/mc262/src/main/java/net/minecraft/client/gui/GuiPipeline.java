/*
 * Stand-in of the 26.4 GUI pipelines, which the GUI's blit takes in place of a render pipeline: a
 * named value; TEXTURED is the textured one.
 */
package net.minecraft.client.gui;

/** Stand-in: a GUI pipeline of 26.4. */
public record GuiPipeline(String name) {
    public static final GuiPipeline TEXTURED = new GuiPipeline("textured");
}
