/*
 * Stand-in of the game's input constants: a key is a type (keyboard key or mouse button) and a
 * code, made once per code by its type, so keys compare by identity; UNKNOWN is the unbound key.
 * 26.3 and 26.4 name the keyboard's type KEYBOARD, the releases before KEYSYM (KEYS is the one of
 * the stand-in's release).
 */
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/** Stand-in: input keys. */
public final class InputConstants {
    /** The keyboard's key type on the stand-in's release. */
    public static final Type KEYS = Minecraft.PEARL ? Type.KEYBOARD : Type.KEYSYM;
    public static final Key UNKNOWN = KEYS.getOrCreate(-1);

    private InputConstants() {
    }

    /** Stand-in: the kinds of key. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE, KEYBOARD;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    /** Stand-in: one key. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
