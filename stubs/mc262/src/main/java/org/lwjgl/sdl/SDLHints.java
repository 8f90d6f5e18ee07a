/*
 * Stand-in of LWJGL's SDL hint entry points (26.3 and 26.4), in place of the library's (no SDL
 * natives here): it keeps the hints set, and like SDL refuses one that an environment variable of
 * the same name already sets.
 */
package org.lwjgl.sdl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: SDL's hints. */
public final class SDLHints {
    private static final Map<String, String> HINTS = new ConcurrentHashMap<>();

    private SDLHints() {
    }

    public static boolean SDL_SetHint(CharSequence name, CharSequence value) {
        if (System.getenv(name.toString()) != null) return false;
        HINTS.put(name.toString(), value.toString());
        return true;
    }

    public static String SDL_GetHint(CharSequence name) {
        String set = System.getenv(name.toString());
        return set != null ? set : HINTS.get(name.toString());
    }
}
