/*
 * Stand-in of the 1.8.9 game's chat: the printed lines (newest first), printing, deleting,
 * clearing and scrolling, and drawChat, which moves to the chat's origin (the first
 * GlStateManager.translate), scales by getChatScale, reads drawnChatLines once and draws each
 * recent line's background (the first drawRect) and text (the first drawStringWithShadow), the
 * calls the chat sites filter.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.IChatComponent;

/** Stand-in: the chat. */
public class GuiNewChat extends Gui {
    private final Minecraft mc;
    private final List<ChatLine> chatLines = new ArrayList<>();
    private final List<ChatLine> drawnChatLines = new ArrayList<>();
    private int scrollPos;

    public GuiNewChat(Minecraft mcIn) {
        mc = mcIn;
    }

    public void drawChat(int updateCounter) {
        float scale = getChatScale();
        GlStateManager.pushMatrix();
        GlStateManager.translate(2.0F, 20.0F, 0.0F);
        GlStateManager.scale(scale, scale, 1.0F);
        List<ChatLine> lines = drawnChatLines;
        int shown = 0;
        for (int i = scrollPos; i < lines.size() && shown < 10; i++) {
            ChatLine line = lines.get(i);
            int age = updateCounter - line.getUpdatedCounter();
            if (age < 600) {
                int alpha = age < 580 ? 255 : (600 - age) * 255 / 20;
                int y = -shown * 9;
                drawRect(0, y - 9, 320, y, alpha / 2 << 24);
                mc.fontRendererObj.drawStringWithShadow(line.getChatComponent().getFormattedText(), 0, y - 8,
                        0xFFFFFF | alpha << 24);
                shown++;
            }
        }
        GlStateManager.popMatrix();
        Main.show("chat lines drawn", shown + " of " + chatLines.size() + " at scale " + scale);
    }

    public void clearChatMessages() {
        drawnChatLines.clear();
        chatLines.clear();
    }

    public void printChatMessage(IChatComponent chatComponent) {
        printChatMessageWithOptionalDeletion(chatComponent, 0);
    }

    public void printChatMessageWithOptionalDeletion(IChatComponent chatComponent, int chatLineId) {
        setChatLine(chatComponent, chatLineId, mc.ingameGUI.getUpdateCounter(), false);
        Main.report("chat printed: " + chatComponent.getUnformattedText());
    }

    private void setChatLine(IChatComponent chatComponent, int chatLineId, int updateCounter, boolean refresh) {
        if (chatLineId != 0) {
            deleteChatLine(chatLineId);
        }
        // Each message is stored as one line here, with no wrapping to the chat width and no cap
        // on either list, whereas the game splits long messages into several drawn lines and keeps
        // at most 100 in each list.
        drawnChatLines.add(0, new ChatLine(updateCounter, chatComponent, chatLineId));
        if (!refresh) {
            chatLines.add(0, new ChatLine(updateCounter, chatComponent, chatLineId));
        }
    }

    public void resetScroll() {
        scrollPos = 0;
    }

    public void scroll(int amount) {
        scrollPos = Math.max(0, Math.min(drawnChatLines.size() - 1, scrollPos + amount));
    }

    public void deleteChatLine(int id) {
        drawnChatLines.removeIf(line -> line.getChatLineID() == id);
        chatLines.removeIf(line -> line.getChatLineID() == id);
    }

    /** The chat's scale option. */
    public float getChatScale() {
        // Always 1 in this stub, whereas the game returns the chat scale from its settings.
        return 1.0F;
    }
}
