/*
 * The 26.2 chat ports on the stand-in's chat: the display filter hiding lines from the shown chat
 * and giving them back when cleared, the incoming chat feed, and the Hypixel system chat filter and
 * announcements, which act only while connected to a hypixel.net server.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

import neutron.spi.port.DisplayChatFilter;
import neutron.spi.port.HypixelAnnouncements;
import neutron.spi.port.HypixelMessages;
import neutron.spi.port.IncomingChat;

class ChatPortsTest {

    @Test
    void theDisplayFilterHidesMatchingLinesUntilCleared() throws Exception {
        StandInGame game = StandInGame.get();
        DisplayChatFilter filter = game.port(DisplayChatFilter.class);
        ChatComponent chat = game.minecraft.gui.hud.getChat();
        List<List<String>> shown = game.onClient(() -> {
            chat.clearMessages(false);
            filter.hideWhen(text -> text.contains("spam"));
            chat.addMessage(Component.literal("hello"));
            chat.addMessage(Component.literal("buy spam"));
            chat.addMessage(Component.literal("bye"));
            List<String> filtered = chat.shownLines();
            filter.hideWhen(null);
            return List.of(filtered, chat.shownLines());
        });
        assertEquals(List.of("bye", "hello"), shown.get(0));
        assertEquals(List.of("bye", "buy spam", "hello"), shown.get(1));
    }

    @Test
    void incomingChatHearsEveryMessageTheChatReceives() throws Exception {
        StandInGame game = StandInGame.get();
        IncomingChat incoming = game.port(IncomingChat.class);
        List<String> heard = new CopyOnWriteArrayList<>();
        incoming.listen(heard::add);
        try {
            game.onClient(() -> {
                game.minecraft.gui.hud.getChat().addMessage(Component.literal("Welcome!"));
                game.minecraft.getChatListener().handleSystemMessage(Component.literal("Server restart"), false);
                return null;
            });
        } finally {
            incoming.listen(null);
        }
        assertEquals(List.of("Welcome!", "Server restart"), heard);
    }

    @Test
    void hypixelSystemMessagesAreFilteredAndAnnouncedOnlyOnHypixel() throws Exception {
        StandInGame game = StandInGame.get();
        HypixelMessages messages = game.port(HypixelMessages.class);
        HypixelAnnouncements announcements = game.port(HypixelAnnouncements.class);
        ChatComponent chat = game.minecraft.gui.hud.getChat();
        List<String> announced = new CopyOnWriteArrayList<>();
        messages.filter(text -> text.startsWith("[WATCHDOG]"));
        announcements.listen(announced::add);
        try {
            PlayerWorld.enter(game);
            List<String> shown = game.onClient(() -> {
                chat.clearMessages(false);
                game.minecraft.getChatListener().handleSystemMessage(Component.literal("[WATCHDOG] off Hypixel"), false);
                game.minecraft.connect(new ServerData("Hypixel", "mc.hypixel.net"),
                        new ClientPacketListener(new Connection((SocketAddress) null)));
                game.minecraft.getChatListener().handleSystemMessage(Component.literal("[WATCHDOG] banned"), false);
                game.minecraft.getChatListener().handleSystemMessage(Component.literal("Game starts"), false);
                return chat.shownLines();
            });
            assertEquals(List.of("Game starts", "[WATCHDOG] off Hypixel"), shown);
            assertEquals(List.of("[WATCHDOG] banned", "Game starts"), announced);
        } finally {
            messages.filter(null);
            announcements.listen(null);
            PlayerWorld.enter(game);
        }
    }
}
