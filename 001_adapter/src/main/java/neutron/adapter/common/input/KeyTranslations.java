/*
 * Translates between the modern game's native key codes (GLFW key codes, which the SDL releases
 * keep for their key events) and the caller's binding codes (LWJGL 2 key codes; mouse button n is
 * Keys.MOUSE_BASE + n), and names a binding as the game's English key names show it. Keys with no
 * LWJGL 2 code (the GLFW "world" keys, F20 and up) have no binding. sdl only records which
 * modifier and repeat encoding the release uses; ModernInput reads it.
 */
package neutron.adapter.common.input;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

import neutron.spi.Keys;

/** GLFW key codes to binding codes and back, and binding names. */
final class KeyTranslations {
    /** Rows of GLFW key code, LWJGL 2 key code and name. */
    private static final Object[][] KEYS = {
        {32, 57, "Space"}, {39, 40, "'"}, {44, 51, ","}, {45, 12, "-"}, {46, 52, "."},
        {47, 53, "/"}, {48, 11, "0"}, {49, 2, "1"}, {50, 3, "2"}, {51, 4, "3"}, {52, 5, "4"},
        {53, 6, "5"}, {54, 7, "6"}, {55, 8, "7"}, {56, 9, "8"}, {57, 10, "9"}, {59, 39, ";"},
        {61, 13, "="},
        {65, 30, "A"}, {66, 48, "B"}, {67, 46, "C"}, {68, 32, "D"}, {69, 18, "E"}, {70, 33, "F"},
        {71, 34, "G"}, {72, 35, "H"}, {73, 23, "I"}, {74, 36, "J"}, {75, 37, "K"}, {76, 38, "L"},
        {77, 50, "M"}, {78, 49, "N"}, {79, 24, "O"}, {80, 25, "P"}, {81, 16, "Q"}, {82, 19, "R"},
        {83, 31, "S"}, {84, 20, "T"}, {85, 22, "U"}, {86, 47, "V"}, {87, 17, "W"}, {88, 45, "X"},
        {89, 21, "Y"}, {90, 44, "Z"},
        {91, 26, "["}, {92, 43, "\\"}, {93, 27, "]"}, {96, 41, "`"},
        {256, 1, "Escape"}, {257, 28, "Enter"}, {258, 15, "Tab"}, {259, 14, "Backspace"},
        {260, 210, "Insert"}, {261, 211, "Delete"}, {262, 205, "Right Arrow"},
        {263, 203, "Left Arrow"}, {264, 208, "Down Arrow"}, {265, 200, "Up Arrow"},
        {266, 201, "Page Up"}, {267, 209, "Page Down"}, {268, 199, "Home"}, {269, 207, "End"},
        {280, 58, "Caps Lock"}, {281, 70, "Scroll Lock"}, {282, 69, "Num Lock"},
        {283, 183, "Print Screen"}, {284, 197, "Pause"},
        {290, 59, "F1"}, {291, 60, "F2"}, {292, 61, "F3"}, {293, 62, "F4"}, {294, 63, "F5"},
        {295, 64, "F6"}, {296, 65, "F7"}, {297, 66, "F8"}, {298, 67, "F9"}, {299, 68, "F10"},
        {300, 87, "F11"}, {301, 88, "F12"}, {302, 100, "F13"}, {303, 101, "F14"},
        {304, 102, "F15"}, {305, 103, "F16"}, {306, 104, "F17"}, {307, 105, "F18"},
        {308, 113, "F19"},
        {320, 82, "Keypad 0"}, {321, 79, "Keypad 1"}, {322, 80, "Keypad 2"},
        {323, 81, "Keypad 3"}, {324, 75, "Keypad 4"}, {325, 76, "Keypad 5"},
        {326, 77, "Keypad 6"}, {327, 71, "Keypad 7"}, {328, 72, "Keypad 8"},
        {329, 73, "Keypad 9"}, {330, 83, "Keypad Decimal"}, {331, 181, "Keypad /"},
        {332, 55, "Keypad *"}, {333, 74, "Keypad -"}, {334, 78, "Keypad +"},
        {335, 156, "Keypad Enter"}, {336, 141, "Keypad ="},
        {340, 42, "Left Shift"}, {341, 29, "Left Control"}, {342, 56, "Left Alt"},
        {343, 219, "Left Win"}, {344, 54, "Right Shift"}, {345, 157, "Right Control"},
        {346, 184, "Right Alt"}, {347, 220, "Right Win"}, {348, 221, "Menu"},
    };

    private static final Map<Integer, Integer> TO_BINDING = new HashMap<>();
    private static final Map<Integer, Integer> TO_KEY = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (Object[] row : KEYS) {
            TO_BINDING.put((Integer) row[0], (Integer) row[1]);
            TO_KEY.put((Integer) row[1], (Integer) row[0]);
            NAMES.put((Integer) row[1], (String) row[2]);
        }
    }

    /** True on the SDL releases, whose modifier bits and repeat action differ from GLFW's. */
    final boolean sdl;

    KeyTranslations(boolean sdl) {
        this.sdl = sdl;
    }

    /** The native key code of a keyboard binding; empty for mouse bindings and unknown codes. */
    OptionalInt toKey(int binding) {
        Integer key = TO_KEY.get(binding);
        return key == null ? OptionalInt.empty() : OptionalInt.of(key);
    }

    /** The binding of a native key code; empty for a key without an LWJGL 2 code. */
    OptionalInt fromKey(int key) {
        Integer binding = TO_BINDING.get(key);
        return binding == null ? OptionalInt.empty() : OptionalInt.of(binding);
    }

    /** The binding of a native mouse button; native and binding buttons count alike from 0. */
    OptionalInt fromButton(int button) {
        return button < 0 ? OptionalInt.empty() : OptionalInt.of(Keys.MOUSE_BASE + button);
    }

    /**
     * The name the game shows: "Left Button", "Right Button" and "Middle Button", then "Button 4"
     * and up (counted from 1); "Not Bound" for 0; a key's name, or "Key " and the code when the
     * code has none.
     */
    String name(int binding) {
        if (Keys.isMouse(binding)) {
            int button = Keys.mouseButton(binding);
            return switch (button) {
                case 0 -> "Left Button";
                case 1 -> "Right Button";
                case 2 -> "Middle Button";
                default -> "Button " + (button + 1);
            };
        }
        if (binding == 0) return "Not Bound";
        return NAMES.getOrDefault(binding, "Key " + binding);
    }
}
