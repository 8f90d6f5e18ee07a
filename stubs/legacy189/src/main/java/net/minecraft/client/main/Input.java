/*
 * The stand-in's window, as far as input goes: there is no window, so create marks LWJGL's
 * Keyboard and Mouse created and gives them event buffers, and the script's keys, typing, pointer
 * moves, clicks and wheel turns go into those buffers (and into the keys-down and buttons-down
 * state) as the window would hand them over on the next poll. Keyboard.next, Mouse.next, their
 * event getters, isKeyDown, getX/getY and getDX/getDY then work on real LWJGL state. Positions are
 * given in window pixels from the top left; LWJGL counts from the bottom left.
 */
package net.minecraft.client.main;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** Stand-in: the window's keyboard and mouse. */
public final class Input {
    /** LWJGL's keyboard event: key (int), state (byte), character (int), nanos (long), repeat (byte). */
    private static final int KEY_EVENT = 18;
    /** LWJGL's mouse event: button (byte), state (byte), x, y, wheel (int), nanos (long). */
    private static final int MOUSE_EVENT = 22;
    private static final int HEIGHT = 480;
    private static ByteBuffer keys;
    private static ByteBuffer mouse;
    private static int x;
    private static int y;

    private Input() {
    }

    /** In place of Display.create: keyboard and mouse are marked created, with empty event buffers. */
    public static void create() throws ReflectiveOperationException {
        keys = ByteBuffer.allocate(KEY_EVENT * 64);
        keys.flip();
        set(Keyboard.class, "readBuffer", keys);
        set(Keyboard.class, "created", true);
        mouse = ByteBuffer.allocate(MOUSE_EVENT * 64);
        mouse.flip();
        Mouse.setClipMouseCoordinatesToWindow(false);
        set(Mouse.class, "readBuffer", mouse);
        set(Mouse.class, "buttons", ByteBuffer.allocate(3));
        set(Mouse.class, "buttonCount", 3);
        set(Mouse.class, "created", true);
    }

    /** A press and a release of key. */
    public static void press(int key) {
        hold(key, true);
        hold(key, false);
    }

    /** Key goes down (or up) and stays so. */
    public static void hold(int key, boolean down) {
        key(key, down, 0);
        try {
            ((ByteBuffer) get(Keyboard.class, "keyDownBuffer")).put(key, (byte) (down ? 1 : 0));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Each character of text typed (a press with the character, then a release). */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            int key = c == '\r' ? Keyboard.KEY_RETURN : c == '\b' ? Keyboard.KEY_BACK : Keyboard.KEY_NONE;
            key(key, true, c);
            key(key, false, 0);
        }
    }

    private static void key(int key, boolean down, int character) {
        keys.compact();
        keys.putInt(key).put((byte) (down ? 1 : 0)).putInt(character).putLong(System.nanoTime()).put((byte) 0);
        keys.flip();
    }

    /** The pointer moves to x, y (window pixels from the top left). */
    public static void move(int toX, int toY) {
        x = toX;
        y = HEIGHT - 1 - toY;
        mouse(-1, false, 0);
    }

    /** Button goes down (or up) where the pointer is. */
    public static void button(int button, boolean down) {
        mouse(button, down, 0);
        try {
            ((ByteBuffer) get(Mouse.class, "buttons")).put(button, (byte) (down ? 1 : 0));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** A click of button at x, y. */
    public static void click(int atX, int atY, int button) {
        move(atX, atY);
        button(button, true);
        button(button, false);
    }

    /** The wheel turns by amount where the pointer is. */
    public static void wheel(int amount) {
        mouse(-1, false, amount);
    }

    /** The mouse moves by dx, dy while grabbed (turning the view). */
    public static void turn(int dx, int dy) {
        try {
            set(Mouse.class, "dx", dx);
            set(Mouse.class, "dy", dy);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static void mouse(int button, boolean down, int wheel) {
        mouse.compact();
        mouse.put((byte) button).put((byte) (down ? 1 : 0)).putInt(x).putInt(y).putInt(wheel).putLong(System.nanoTime());
        mouse.flip();
        try {
            set(Mouse.class, "x", x);
            set(Mouse.class, "y", y);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        return field(type, name).get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }
}
