/*
 * Turns mouse button changes over the open chat into copy requests. The "mouse" hooks run the chat
 * component's lookup under the pointer with the pointer's screen coordinates; edge reads the three
 * mouse buttons there, and for each button that went down or up since the last look, while the chat
 * screen is open, maps the pointer to the wrapped line under it and asks the chat's presentation
 * what that click copies. A non-null answer goes to the system clipboard. A look after a pause
 * (the chat was closed) only takes the buttons as they are, so reopening the chat does not count
 * as a click. The call the hook gates is left to run as it would.
 */
package neutron.adapter.common.chat;

import static neutron.adapter.common.binding.MemberBindings.call;

import java.lang.invoke.MethodHandle;

import neutron.adapter.common.binding.MemberBindings;

/** Copy clicks on chat lines. */
final class ChatPointer {
    /** Looks further apart than this are a pause, 250 ms. */
    private static final long PAUSE = 250_000_000L;
    private final Object client, gui, hud;
    private final Class<?> chatScreen;
    private final MethodHandle screen, mouse, left, right, middle, chatX, chatY, line, keyboard, clipboard;
    /** Whether the screen is read from the gui (26.2 on) rather than the client. */
    private final boolean splitHud;
    private final boolean[] down = new boolean[3];
    private long last;

    ChatPointer(MemberBindings b, Object client, Object gui, Object hud, String release, boolean splitHud) {
        this.client = client;
        this.gui = gui;
        this.hud = hud;
        this.splitHud = splitHud;
        String mc = "net/minecraft/client/Minecraft#", screens = "net/minecraft/client/gui/screens/";
        chatScreen = b.type(screens + "ChatScreen");
        screen = splitHud ? b.bind("net/minecraft/client/gui/Gui#screen()L" + screens + "Screen;", MemberBindings.Kind.VIRTUAL)
                : b.bind(mc + "screen", MemberBindings.Kind.GET);
        mouse = b.bind(mc + "mouseHandler", MemberBindings.Kind.GET);
        String handler = "net/minecraft/client/MouseHandler#";
        left = b.bind(handler + "isLeftPressed()Z", MemberBindings.Kind.VIRTUAL);
        right = b.bind(handler + "isRightPressed()Z", MemberBindings.Kind.VIRTUAL);
        middle = b.bind(handler + "isMiddlePressed()Z", MemberBindings.Kind.VIRTUAL);
        // The component's own mapping from the screen to its lines, scroll position included, so
        // the index is one of the wrapped lines the chat projected.
        chatX = b.bind(ModernChat.CHAT + "#screenToChatX(D)D", MemberBindings.Kind.VIRTUAL);
        chatY = b.bind(ModernChat.CHAT + "#screenToChatY(D)D", MemberBindings.Kind.VIRTUAL);
        line = b.bind(ModernChat.CHAT + "#getMessageLineIndexAt(DD)I", MemberBindings.Kind.VIRTUAL);
        keyboard = b.bind(mc + "keyboardHandler", MemberBindings.Kind.GET);
        clipboard = b.bind("net/minecraft/client/KeyboardHandler#setClipboard(Ljava/lang/String;)V", MemberBindings.Kind.VIRTUAL);
    }

    /**
     * args is what the gate hands over: the result slot, the chat component, then the pointer's x
     * and y on the screen.
     */
    void edge(ModernChat chat, Object[] args) {
        if (args[1] != hud || !chatScreen.isInstance(call(screen, splitHud ? gui : client))) return;
        Object handler = call(mouse, client);
        boolean[] now = { (Boolean) call(left, handler), (Boolean) call(right, handler), (Boolean) call(middle, handler) };
        long time = System.nanoTime();
        boolean paused = last == 0 || time - last > PAUSE;
        last = time;
        for (int button = 0; button < now.length; button++) {
            boolean changed = now[button] != down[button];
            down[button] = now[button];
            if (paused || !changed) continue;
            double x = ((Number) args[2]).doubleValue(), y = ((Number) args[3]).doubleValue();
            int index = (Integer) call(line, hud, call(chatX, hud, x), call(chatY, hud, y));
            String text = chat.copy(index, button, now[button]);
            if (text != null) call(clipboard, call(keyboard, client), text);
        }
    }
}
