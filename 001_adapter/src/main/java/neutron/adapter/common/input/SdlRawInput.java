/*
 * Raw mouse input on the SDL releases (26.3, 26.4), whose window no longer has the vanilla option.
 * SDL's relative mouse motion is raw unless its system-scale hint asks for the platform's pointer
 * acceleration, so setEnabled sets that hint ("0" raw, "1" scaled) through the SDL binding the game
 * ships, on the client thread. bind gives null when the game has no SDL binding.
 */
package neutron.adapter.common.input;

import java.lang.reflect.Method;

import neutron.spi.Host;
import neutron.spi.port.RawInputAccess;

/** Raw input through an SDL hint. */
public final class SdlRawInput implements RawInputAccess {
    private static final String HINTS = "org.lwjgl.sdl.SDLHints";
    private static final String SYSTEM_SCALE = "SDL_MOUSE_RELATIVE_SYSTEM_SCALE";

    private final Method setHint;
    private final VanillaRawInput.OnClient client;

    private SdlRawInput(Method setHint, VanillaRawInput.OnClient client) {
        this.setHint = setHint;
        this.client = client;
    }

    /** The raw input port, or null (logged) when the game's loader has no SDL hints binding. */
    public static SdlRawInput bind(Host host, VanillaRawInput.OnClient client) {
        try {
            Class<?> hints = Class.forName(HINTS, false, host.clientClass().getClassLoader());
            return new SdlRawInput(
                    hints.getMethod("SDL_SetHint", CharSequence.class, CharSequence.class), client);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            host.log("SDL raw input unavailable", unavailable);
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) throws Exception {
        client.run(() -> {
            // SDL refuses a hint that an environment variable already sets.
            if (!(Boolean) setHint.invoke(null, SYSTEM_SCALE, enabled ? "0" : "1")) {
                throw new IllegalStateException("SDL kept its " + SYSTEM_SCALE + " hint");
            }
            return null;
        });
    }
}
