/*
 * Stand-in of the holder of a widget's tooltip: the tooltip set, or null.
 */
package net.minecraft.client.gui.components;

/** Stand-in: a widget's tooltip. */
public class WidgetTooltipHolder {
    private volatile Tooltip tooltip;

    public void set(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip get() {
        return tooltip;
    }
}
