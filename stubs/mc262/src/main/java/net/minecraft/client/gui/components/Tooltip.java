/*
 * Stand-in of the game's widget tooltip (26.4 shows a hovered slot's through it): its lines;
 * toCharSequence gives them as the text drawn (one return, what the tooltip text hook filters).
 */
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in: a widget's tooltip. */
public class Tooltip {
    public final List<Component> messages;

    public Tooltip(List<Component> messages) {
        this.messages = List.copyOf(messages);
    }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return messages.stream().map(Component::getVisualOrderText).toList();
    }
}
