/*
 * Stand-in of the 1.8.9 game's watched entity data: values by index (6 health, 7 potion colour)
 * that the server updates (updateWatchedObjectsFromList, the shape the health site matches).
 */
package net.minecraft.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: an entity's synchronised values. */
public class DataWatcher {
    private final Entity owner;
    private final Map<Integer, Object> watched = new ConcurrentHashMap<>();

    public DataWatcher(Entity owner) {
        this.owner = owner;
    }

    public void addObject(int id, Object value) {
        watched.put(id, value);
    }

    public int getWatchableObjectInt(int id) {
        return (Integer) watched.getOrDefault(id, 0);
    }

    public float getWatchableObjectFloat(int id) {
        return (Float) watched.getOrDefault(id, 0.0F);
    }

    public void updateWatchedObjectsFromList(List<WatchableObject> list) {
        for (WatchableObject value : list) {
            watched.put(value.getDataValueId(), value.getObject());
        }
    }

    /** One watched value. */
    public static class WatchableObject {
        private final int dataValueId;
        private final Object watchedObject;

        public WatchableObject(int id, Object value) {
            dataValueId = id;
            watchedObject = value;
        }

        public int getDataValueId() {
            return dataValueId;
        }

        public Object getObject() {
            return watchedObject;
        }
    }
}
