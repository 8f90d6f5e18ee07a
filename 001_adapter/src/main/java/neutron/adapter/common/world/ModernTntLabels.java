/*
 * Labels primed TNT with the fuse it has left. Each refresh (once a frame, from the HUD pass)
 * finds the primed TNT among the entities the current level renders, places a label half a block
 * above each at its position interpolated to the frame, and replaces the world overlay's TNT layer
 * with them; the overlay's render hook then draws each as a MarkerLabel countdown, prefix then
 * seconds. While the HUD is hidden (asked of the waypoint drawing, when there is one) or without a
 * style, the layer is cleared instead.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import neutron.adapter.common.binding.MemberBindings;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.TntLabelAccess;
import neutron.spi.port.WorldMarkers;

public final class ModernTntLabels implements TntLabelAccess {
    private static final String LAYER = "neutron.tnt";
    private static final String MC = "net/minecraft/client/Minecraft#";
    private static final String ENTITY = "net/minecraft/world/entity/Entity#";
    private static final String PHYS = "net/minecraft/world/phys/";

    private final Object client;
    private final ModernWaypoints waypoints;
    private final ModernWorldOverlay overlay;
    private final MarkerLabel painter;
    private final Class<?> tnt;
    private final MethodHandle level, entities, fuse, delta, partial, position, height, x, y, z;

    /**
     * Returns null without an overlay to draw through, or, after logging, when a member cannot be
     * resolved on this release. waypoints may be null.
     */
    public static ModernTntLabels bind(Host host, MemberBindings bindings, Object client,
            ModernWaypoints waypoints, ModernWorldOverlay overlay) {
        if (overlay == null) return null;
        try {
            return new ModernTntLabels(host.releaseId(), bindings, client, waypoints, overlay);
        } catch (UnresolvedSymbolException missing) {
            host.log("TNT labels unavailable", missing);
            return null;
        }
    }

    private ModernTntLabels(String release, MemberBindings bindings, Object client,
            ModernWaypoints waypoints, ModernWorldOverlay overlay) {
        this.client = client;
        this.waypoints = waypoints;
        this.overlay = overlay;
        painter = new MarkerLabel(release, bindings, client,
                release.equals("1.20.1") || release.equals("1.21.4"));
        tnt = bindings.type("net/minecraft/world/entity/item/PrimedTnt");
        level = bindings.bind(MC + "level", MemberBindings.Kind.GET);
        entities = bindings.bind("net/minecraft/client/multiplayer/ClientLevel#entitiesForRendering()"
                + "Ljava/lang/Iterable;", MemberBindings.Kind.VIRTUAL);
        fuse = bindings.bind("net/minecraft/world/entity/item/PrimedTnt#getFuse()I",
                MemberBindings.Kind.VIRTUAL);
        delta = bindings.bind(MC + "getDeltaTracker()Lnet/minecraft/client/DeltaTracker;",
                MemberBindings.Kind.VIRTUAL);
        partial = bindings.bind("net/minecraft/client/DeltaTracker#getGameTimeDeltaPartialTick(Z)F",
                MemberBindings.Kind.VIRTUAL);
        position = bindings.bind(ENTITY + "getPosition(F)L" + PHYS + "Vec3;", MemberBindings.Kind.VIRTUAL);
        height = bindings.bind(ENTITY + "getBbHeight()F", MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(PHYS + "Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind(PHYS + "Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind(PHYS + "Vec3#z", MemberBindings.Kind.GET);
    }

    @Override
    public void refresh(Style style) {
        Object world = MemberBindings.call(level, client);
        if (style == null || world == null || waypoints != null && waypoints.hudHidden()) {
            overlay.clear(LAYER);
            return;
        }
        float tick = (Float) MemberBindings.call(partial, MemberBindings.call(delta, client), true);
        List<ModernWorldOverlay.Command> labels = new ArrayList<>();
        for (Object entity : (Iterable<?>) MemberBindings.call(entities, world)) {
            if (!tnt.isInstance(entity)) continue;
            Object at = MemberBindings.call(position, entity, tick);
            var point = new WorldMarkers.Point((double) MemberBindings.call(x, at),
                    (double) MemberBindings.call(y, at) + (Float) MemberBindings.call(height, entity) + 0.5,
                    (double) MemberBindings.call(z, at));
            // The fuse counts game ticks, 20 a second.
            String seconds = String.format(Locale.ROOT, "%.1f",
                    (Integer) MemberBindings.call(fuse, entity) / 20.0);
            labels.add(frame -> painter.countdown(frame, point, style.prefix(), style.prefixColor(),
                    seconds, style.color(), style.shadow(), style.background()));
        }
        overlay.replace(LAYER, world, labels);
    }
}
