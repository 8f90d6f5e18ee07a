/*
 * Stand-in of the game's chat window: the messages received (newest first, 100 kept) and the lines
 * shown (one a message, newest first, 100 kept), the scroll position and whether a message came
 * in while scrolled up. A message goes to the shown lines, then to the history; the draw fills a
 * box behind each shown line and one behind the line of held-back messages, from a bottom 40 units
 * above the screen's. The method bodies have the shapes the chat hooks match: each limit as a
 * size compared with 100, the bottom as an int minus 40 made a float, the boxes' colour as the
 * alpha shifted to the top byte. Its state (the messages and the sent history) is what a
 * connection change hands on.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in: the chat window. */
public class ChatComponent {
    public static final Component DELETED_CHAT_MESSAGE = Component.translatable("chat.deleted_marker");
    private static final int WIDTH = 320;

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private final Predicate<GuiMessage> visibleMessageFilter = message -> message.content() != null;
    private int chatScrollbarPos;
    private boolean newMessageSinceScroll;
    private int messages;

    /** A system message. */
    public void addMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM, GuiMessageTag.system());
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        GuiMessage entry = new GuiMessage(++messages, message, signature, source, tag);
        addMessageToDisplayQueue(entry);
        addMessageToQueue(entry);
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        if (isChatFocused() && chatScrollbarPos > 0) {
            newMessageSinceScroll = true;
            scrollChat(1);
        }
        trimmedMessages.add(0, new GuiMessage.Line(message.addedTime(), message.content().getVisualOrderText(),
                message.tag(), true));
        while (trimmedMessages.size() > 100) {
            trimmedMessages.remove(trimmedMessages.size() - 1);
        }
    }

    private void addMessageToQueue(GuiMessage message) {
        allMessages.add(0, message);
        while (allMessages.size() > 100) {
            allMessages.remove(allMessages.size() - 1);
        }
    }

    /** The shown lines again from the history, oldest first. */
    public void refreshTrimmedMessages() {
        trimmedMessages.clear();
        for (int i = allMessages.size() - 1; i >= 0; i--) {
            GuiMessage message = allMessages.get(i);
            if (visibleMessageFilter.test(message)) addMessageToDisplayQueue(message);
        }
    }

    public void rescaleChat() {
        resetChatScroll();
        refreshTrimmedMessages();
    }

    /** Empties the chat; the stand-in keeps no sent history for the flag to clear. */
    public void clearMessages(boolean clearSentHistory) {
        trimmedMessages.clear();
        allMessages.clear();
        resetChatScroll();
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
        newMessageSinceScroll = false;
    }

    public void scrollChat(int lines) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + lines, trimmedMessages.size() - getLinesPerPage()));
        if (chatScrollbarPos == 0) newMessageSinceScroll = false;
    }

    public boolean isChatFocused() {
        return Minecraft.getInstance().gui.screen() instanceof ChatScreen;
    }

    public int getLinesPerPage() {
        return (isChatFocused() ? 180 : 90) / 9;
    }

    public double getScale() {
        return Minecraft.getInstance().options.chatScale().get();
    }

    /** The shown lines as text, newest first. */
    public List<String> shownLines() {
        return trimmedMessages.stream().map(line -> Font.plain(line.content())).toList();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int tickCount, int mouseX, int mouseY,
                                   boolean focused, boolean changeCursor) {
        float bottom = (float) (graphics.guiHeight() - 40);
        float scale = (float) getScale();
        int alpha = (int) (255 * Minecraft.getInstance().options.textBackgroundOpacity().get());
        int lines = Math.max(0, Math.min(trimmedMessages.size() - chatScrollbarPos, getLinesPerPage()));
        graphics.pose().pushMatrix();
        graphics.pose().translate(4, bottom);
        graphics.pose().scale(scale, scale);
        for (int i = 0; i < lines; i++) {
            GuiMessage.Line line = trimmedMessages.get(i + chatScrollbarPos);
            int y = -i * 9;
            graphics.fill(-4, y - 9, WIDTH + 4, y, alpha << 24);
            graphics.text(font, line.content(), 0, y - 8, 0xFFFFFFFF, true);
        }
        long queued = Minecraft.getInstance().getChatListener().queueSize();
        if (queued > 0) {
            int y = -lines * 9;
            graphics.fill(-4, y - 9, WIDTH + 4, y, alpha << 24);
            graphics.text(font, Component.translatable("chat.queue", queued), 0, y - 8, 0xFFFFFFFF, true);
        }
        graphics.pose().popMatrix();
    }

    /** The style of the character under the pointer on the screen, or null off every line. */
    public Style getClickedComponentStyleAt(double x, double y) {
        double chatX = screenToChatX(x);
        int index = getMessageLineIndexAt(chatX, screenToChatY(y));
        if (index < 0) return null;
        Style[] found = {null};
        int[] left = {0};
        trimmedMessages.get(index).content().accept((position, style, codePoint) -> {
            left[0] += Font.ADVANCE;
            if (left[0] <= chatX) return true;
            found[0] = style;
            return false;
        });
        return found[0];
    }

    public double screenToChatX(double x) {
        return x / getScale() - 4.0;
    }

    public double screenToChatY(double y) {
        double fromBottom = Minecraft.getInstance().getWindow().getGuiScaledHeight() - y - 40.0;
        return fromBottom / (getScale() * 9.0);
    }

    /** The shown line at chat coordinates (lines up from the bottom), or -1. */
    public int getMessageLineIndexAt(double chatX, double chatY) {
        if (!isChatFocused() || chatX < 0 || chatX > WIDTH || chatY < 0 || chatY >= getLinesPerPage()) return -1;
        int index = (int) chatY + chatScrollbarPos;
        return index < trimmedMessages.size() ? index : -1;
    }

    /** Stand-in: the chat's messages and history, kept across a connection change. */
    public record State(List<String> messages, List<String> history) {
    }
}
