/*
 * The hooks ModernChat observes, per release, all optional. Every hook hands its id and values to
 * one observer:
 * - "before-accept" and "accept" bracket a new message: the first where it starts being shown, the
 *   second once it sits at the head of the history;
 * - "before-rescale", "before-refresh" and "refresh" bracket the chat re-wrapping its lines,
 *   "clear" follows the chat being emptied, and "font" follows a finished resource reload, which
 *   reloads the fonts the lines were wrapped with;
 * - "scale" (the chat scale), "line-limit" and "history-limit" (the 100 lines and messages kept)
 *   hand over a value to replace;
 * - "world" runs as each frame's chat draw starts, "slide" gets the chat's bottom position,
 *   "background" each line box colour, and "mouse" gates the lookup of the style under the
 *   pointer; on 1.20.1 and 1.21.4 "shadow" gets the shadow flag of each line's text.
 * 1.20.1 keeps both limits in one method, both sites going to "line-limit". Later releases draw the
 * chat with the font and a second flag (on 26.x as an extraction), keep their messages in the
 * multiplayer chat package and take the shadow off through ChatLineShadow.
 */
package neutron.adapter.common.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import neutron.adapter.common.events.HookSpec;

/** ModernChat's hook table. */
final class ChatHooks {
    private ChatHooks() {}

    static List<HookSpec> forRelease(String release, BiConsumer<String, Object[]> observe) {
        String chat = ModernChat.CHAT + "#", component = "L" + ModernChat.COMPONENT + ";";
        boolean legacy = release.equals("1.20.1"), buffered = legacy || release.equals("1.21.4");
        String pkg = release.startsWith("26.") ? "net/minecraft/client/multiplayer/chat/" : "net/minecraft/client/";
        String message = "L" + pkg + "GuiMessage;", tag = "L" + pkg + "GuiMessageTag;";
        List<HookSpec> specs = new ArrayList<>();
        Spec add = (id, symbol, site, sites, inputs) -> specs.add(new HookSpec(id, symbol, site, sites, inputs, false,
                (events, args) -> observe.accept(id, args)));
        if (legacy) {
            String accept = chat + "addMessage(" + component + ModernChat.SIGNATURE + tag + ")V";
            add.spec("before-accept", accept, HookSpec.Site.ENTRY, 1, List.of());
            add.spec("accept", accept, HookSpec.Site.NORMAL_RETURNS, 1, List.of());
            add.spec("line-limit", chat + "addMessage(" + component + ModernChat.SIGNATURE + "I" + tag + "Z)V", HookSpec.Site.CHAT_LIMIT, 2, List.of());
        } else {
            String display = chat + "addMessageToDisplayQueue(" + message + ")V", queue = chat + "addMessageToQueue(" + message + ")V";
            add.spec("before-accept", display, HookSpec.Site.ENTRY, 1, List.of());
            add.spec("accept", queue, HookSpec.Site.NORMAL_RETURNS, 1, List.of());
            add.spec("line-limit", display, HookSpec.Site.CHAT_LIMIT, 1, List.of());
            add.spec("history-limit", queue, HookSpec.Site.CHAT_LIMIT, 1, List.of());
        }
        String refresh = chat + (legacy ? "refreshTrimmedMessage()V" : "refreshTrimmedMessages()V");
        add.spec("before-rescale", chat + "rescaleChat()V", HookSpec.Site.ENTRY, 1, List.of());
        add.spec("before-refresh", refresh, HookSpec.Site.ENTRY, 1, List.of());
        add.spec("refresh", refresh, HookSpec.Site.NORMAL_RETURNS, 1, List.of());
        add.spec("clear", chat + "clearMessages(Z)V", HookSpec.Site.NORMAL_RETURNS, 1, List.of());
        add.spec("scale", chat + "getScale()D", HookSpec.Site.CHAT_SCALE, 1, List.of());
        add.spec("font", "net/minecraft/client/ResourceLoadStateTracker#finishReload()V", HookSpec.Site.LAST_NORMAL_RETURN, 1, List.of());
        String gui = "Lnet/minecraft/client/gui/";
        String draw = chat + (release.startsWith("26.") ? "extractRenderState(" + gui + "GuiGraphicsExtractor;" : "render(" + gui + "GuiGraphics;")
                + (buffered ? "III" + (legacy ? "" : "Z") : gui + "Font;IIIZZ") + ")V";
        add.spec("world", draw, HookSpec.Site.ENTRY, 1, List.of());
        add.spec("slide", draw, HookSpec.Site.CHAT_SLIDE, 1, List.of());
        // The message lines and the line of queued messages.
        add.spec("background", draw, HookSpec.Site.CHAT_BACKGROUND, 2, List.of());
        if (buffered) add.spec("shadow", draw, HookSpec.Site.CHAT_SHADOW, 1, List.of());
        add.spec("mouse", chat + "getClickedComponentStyleAt(DD)Lnet/minecraft/network/chat/Style;", HookSpec.Site.CHAT_MOUSE, 1, List.of(-1, 0, 1));
        return specs;
    }

    @FunctionalInterface
    private interface Spec {
        void spec(String id, String symbol, HookSpec.Site site, int sites, List<Integer> inputs);
    }
}
