/*
 * Stand-in of the Fabric API's HUD element registry: the elements added, with their ids, in the
 * order they draw.
 */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in: the HUD elements. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static synchronized void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static synchronized Collection<HudElement> elements() {
        return List.copyOf(ELEMENTS.values());
    }
}
