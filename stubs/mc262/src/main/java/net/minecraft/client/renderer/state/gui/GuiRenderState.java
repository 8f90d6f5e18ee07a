/*
 * Stand-in of the game's extracted GUI of a frame: strata drawn in order, each a node (with the
 * nodes above it) holding the frame's GUI elements (filled rectangles in the stand-in) and its item,
 * text and picture-in-picture states; the first stratum drawn after the blur; reset for the next
 * frame.
 */
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: a frame's GUI render state. */
public class GuiRenderState {
    private final List<Node> strata = new ArrayList<>();
    private int firstStratumAfterBlur = Integer.MAX_VALUE;
    private Node current;

    public GuiRenderState() {
        reset();
    }

    public void nextStratum() {
        current = new Node(null);
        strata.add(current);
    }

    public void reset() {
        strata.clear();
        firstStratumAfterBlur = Integer.MAX_VALUE;
        nextStratum();
    }

    public void submitGuiElement(Rectangle rectangle) {
        if (current.guiElementStates == null) current.guiElementStates = new ArrayList<>();
        current.guiElementStates.add(rectangle);
    }

    /** The strata in drawing order. */
    public List<Node> strata() {
        return strata;
    }

    /** Stand-in: a filled rectangle in GUI coordinates, written "x0,y0-x1,y1". */
    public record Rectangle(float x0, float y0, float x1, float y1, int color) {
        @Override
        public String toString() {
            return unit(x0) + "," + unit(y0) + "-" + unit(x1) + "," + unit(y1);
        }

        /** A whole number without its fraction. */
        public static String unit(float value) {
            return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
        }
    }

    /** Stand-in: one node of a stratum. */
    public static final class Node {
        public final Node up;
        public List<Rectangle> guiElementStates;
        List<Object> itemStates = new ArrayList<>(), textStates = new ArrayList<>(),
                picturesInPictureStates = new ArrayList<>();

        Node(Node up) {
            this.up = up;
        }
    }
}
