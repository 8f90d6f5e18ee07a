/*
 * Text input on the SDL releases (26.3, 26.4): SDL delivers typed characters, and composes them
 * through the input method, only while text input is started on the window. The game starts it for
 * its own text fields, so the caller's screens, which have none the game knows of, ask for it
 * through set while one of their fields has focus. The window comes from Minecraft#getWindow
 * through MemberBindings; the SDL calls go through the SDL binding the game ships, always on the
 * session's client thread (queued there when set is called elsewhere).
 */
package neutron.adapter.common.input;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.VersionAdapter;

/** Starts and stops the window's text input for the caller's focused text field. */
public final class TextFocus {
    private static final String KEYBOARD = "org.lwjgl.sdl.SDLKeyboard";

    private final Object minecraft;
    private final VersionAdapter session;
    private final MethodHandle window, handle, start, stop;

    public TextFocus(MemberBindings bindings, Object minecraft, VersionAdapter session)
            throws ReflectiveOperationException {
        this.minecraft = minecraft;
        this.session = session;
        window = bindings.bind("net/minecraft/client/Minecraft#getWindow()"
                + "Lcom/mojang/blaze3d/platform/Window;", MemberBindings.Kind.VIRTUAL);
        handle = bindings.bind("com/mojang/blaze3d/platform/Window#handle()J",
                MemberBindings.Kind.VIRTUAL);
        Class<?> sdl = Class.forName(KEYBOARD, false, minecraft.getClass().getClassLoader());
        MethodType toggle = MethodType.methodType(boolean.class, long.class);
        start = MethodHandles.publicLookup().findStatic(sdl, "SDL_StartTextInput", toggle);
        stop = MethodHandles.publicLookup().findStatic(sdl, "SDL_StopTextInput", toggle);
    }

    /** Starts text input on the game window while focused, stops it otherwise. */
    public void set(boolean focused) {
        Runnable change = () -> {
            long id = (Long) MemberBindings.call(handle, MemberBindings.call(window, minecraft));
            MemberBindings.call(focused ? start : stop, id);
        };
        if (session.clientThread().isCurrent()) change.run();
        else session.clientThread().submit(change);
    }
}
