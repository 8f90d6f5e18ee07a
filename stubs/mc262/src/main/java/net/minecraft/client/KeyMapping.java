/*
 * Stand-in of the game's key mapping: a named action bound to a key, down while that key is held,
 * counting the presses of its key until consumeClick takes them. The keyboard and mouse handlers
 * set and click the mappings of a key through the static set and click.
 */
package net.minecraft.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: a key mapping. */
public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new ConcurrentHashMap<>();

    private final String name;
    protected InputConstants.Key key;
    private volatile boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int value) {
        this.name = name;
        key = type.getOrCreate(value);
        MAP.computeIfAbsent(key, unused -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** A press of key: one more click on each of its mappings. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(down);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** Takes one pending click; false when there is none. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
