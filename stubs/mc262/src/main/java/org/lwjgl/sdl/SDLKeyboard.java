/*
 * Stand-in of LWJGL's SDL keyboard entry points (26.3 and 26.4 take text through SDL), in place of
 * the library's: there is no SDL video subsystem or window here, so it keeps the one state these
 * calls change, the windows whose text input is started. SDL sends typed text and the input
 * method's composition only to those (KeyboardHandler asks SDL_TextInputActive).
 */
package org.lwjgl.sdl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: SDL's keyboard text input switch. */
public final class SDLKeyboard {
    private static final Set<Long> TYPING = ConcurrentHashMap.newKeySet();

    private SDLKeyboard() {
    }

    public static boolean SDL_StartTextInput(long window) {
        TYPING.add(window);
        return true;
    }

    public static boolean SDL_StopTextInput(long window) {
        TYPING.remove(window);
        return true;
    }

    public static boolean SDL_TextInputActive(long window) {
        return TYPING.contains(window);
    }
}
