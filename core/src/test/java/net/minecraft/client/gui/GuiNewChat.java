/*
 * Test fake of the 1.8.9 chat for GameTransformerTest: drawChat reads drawnChatLines (the chatView
 * site) inside an expression, with values of that expression below it on the operand stack.
 */
package net.minecraft.client.gui;

import java.util.List;

public class GuiNewChat {
    public List<String> drawnChatLines = List.of("a", "b");
    public long drawn;

    public void drawChat(int updateCounter) {
        drawn = 1000L * updateCounter + drawnChatLines.size();
    }
}
