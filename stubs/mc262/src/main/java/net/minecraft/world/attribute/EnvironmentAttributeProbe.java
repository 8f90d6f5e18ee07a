/*
 * Stand-in of the game's probe of the environment attributes around the camera: the values set on
 * it (by the script or a test), each attribute's default elsewhere.
 */
package net.minecraft.world.attribute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: environment attribute values at the camera. */
public class EnvironmentAttributeProbe {
    private final Map<EnvironmentAttribute<?>, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        return (T) values.getOrDefault(attribute, attribute.defaultValue());
    }

    public <T> void setValue(EnvironmentAttribute<T> attribute, T value) {
        values.put(attribute, value);
    }
}
