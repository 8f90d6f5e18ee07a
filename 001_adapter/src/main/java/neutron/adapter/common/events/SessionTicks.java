/*
 * Wraps a SessionEvents so that a caller-supplied Runnable runs at the start of every tick, while
 * every other event goes unchanged to the wrapped target. The wrapper itself implements
 * QuickplayKeyEvents and ScreenKeyEvents, so instanceof checks on it always succeed. Its optional
 * key methods delegate only when the target implements the matching interface, and otherwise
 * return false.
 */
package neutron.adapter.common.events;

import neutron.spi.Frame;
import neutron.spi.QuickplayKeyEvents;
import neutron.spi.ScreenKeyEvents;
import neutron.spi.ScreenKind;
import neutron.spi.SessionEvents;

public final class SessionTicks {
    private SessionTicks() {}

    /**
     * The observer runs before target.tick, so the target's tick sees whatever the observer
     * changed. An exception from the observer skips the target's tick for that call.
     */
    public static SessionEvents observe(SessionEvents target, Runnable observer) {
        class ObservedEvents implements QuickplayKeyEvents, ScreenKeyEvents {
            @Override
            public boolean claimsQuickplayKey(int key) {
                return target instanceof QuickplayKeyEvents keys
                        && keys.claimsQuickplayKey(key);
            }

            @Override
            public void tick() {
                observer.run();
                target.tick();
            }

            @Override
            public void key(int key, boolean press, boolean alt) {
                target.key(key, press, alt);
            }

            @Override
            public boolean consumeNativeKey(
                    int keyCode,
                    boolean press,
                    boolean alt,
                    int modifiers
            ) {
                return target instanceof ScreenKeyEvents keys
                        && keys.consumeNativeKey(keyCode, press, alt, modifiers);
            }

            /**
             * This passes the wrapped target, not this wrapper, to ScreenKeyEvents.dispatch, so
             * the observer plays no part in screen key handling.
             */
            public void screenKey(int keyCode, boolean press, boolean alt, int modifiers) {
                ScreenKeyEvents.dispatch(target, keyCode, press, alt, modifiers);
            }

            @Override
            public void text(int code) {
                target.text(code);
            }

            @Override
            public void pointer(float x, float y, int button, boolean press) {
                target.pointer(x, y, button, press);
            }

            @Override
            public void scroll(float x, float y, double amount) {
                target.scroll(x, y, amount);
            }

            @Override
            public void captureScreen(Runnable renderer) {
                target.captureScreen(renderer);
            }

            @Override
            public void hud(Frame frame) {
                target.hud(frame);
            }

            @Override
            public void screen(ScreenKind kind, Frame frame, float mouseX, float mouseY) {
                target.screen(kind, frame, mouseX, mouseY);
            }

            @Override
            public void closed(ScreenKind screen) {
                target.closed(screen);
            }

            @Override
            public void resourcesReloaded() {
                target.resourcesReloaded();
            }
        }

        return new ObservedEvents();
    }
}
