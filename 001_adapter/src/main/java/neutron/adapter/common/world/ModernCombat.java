/*
 * Reports the local player's melee hits with their reach. A hook on the game mode's attack method
 * hands each attack's attacker and target to attacked. Hits by anyone but the current local
 * player, and hits on entities outside the current level, are dropped. The reach is the distance
 * from the attacker's eyes to the point the crosshair hit on the target, or, when the crosshair
 * result is not that entity, to the nearest point of its bounding box. The hit goes to the
 * listener and is kept as the latest one.
 */
package neutron.adapter.common.world;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.events.HookSpec;
import neutron.spi.Host;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.CombatFeed;
import neutron.spi.port.MeleeObservation;

public final class ModernCombat implements CombatFeed, MeleeObservation {
    public static final String EVENT = "local-melee-attack";
    private static final String ATTACK = "net/minecraft/client/multiplayer/MultiPlayerGameMode#attack("
            + "Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/Entity;)V";
    private static final String ENTITY = "net/minecraft/world/entity/Entity#";
    private static final String PHYS = "net/minecraft/world/phys/";
    private static final String VEC = "L" + PHYS + "Vec3;";

    private final Object client;
    private final Supplier<?> level;
    private final Supplier<?> player;
    private final Class<?> entityHit;
    private final MethodHandle entityLevel, eyes, bounds, crosshair, hitEntity, location, x, y, z;
    private final MethodHandle minX, minY, minZ, maxX, maxY, maxZ;
    private volatile Consumer<Hit> listener;
    private volatile Hit last;

    /** Returns null, after logging, when a member cannot be resolved on this release. */
    public static ModernCombat bind(Host host, MemberBindings bindings, Object client,
            Supplier<?> level, Supplier<?> player, List<HookSpec> hooks) {
        try {
            ModernCombat combat = new ModernCombat(bindings, client, level, player);
            hooks.add(new HookSpec(EVENT, ATTACK, HookSpec.Site.LOCAL_MELEE, 1, List.of(0, 1), false,
                    (events, args) -> combat.attacked(args[0], args[1])));
            return combat;
        } catch (UnresolvedSymbolException missing) {
            host.log("Combat feed unavailable", missing);
            return null;
        }
    }

    private ModernCombat(MemberBindings bindings, Object client, Supplier<?> level,
            Supplier<?> player) {
        this.client = client;
        this.level = level;
        this.player = player;
        entityHit = bindings.type(PHYS + "EntityHitResult");
        entityLevel = bindings.bind(ENTITY + "level()Lnet/minecraft/world/level/Level;",
                MemberBindings.Kind.VIRTUAL);
        eyes = bindings.bind(ENTITY + "getEyePosition()" + VEC, MemberBindings.Kind.VIRTUAL);
        bounds = bindings.bind(ENTITY + "getBoundingBox()L" + PHYS + "AABB;", MemberBindings.Kind.VIRTUAL);
        crosshair = bindings.bind("net/minecraft/client/Minecraft#hitResult", MemberBindings.Kind.GET);
        hitEntity = bindings.bind(PHYS + "EntityHitResult#getEntity()Lnet/minecraft/world/entity/Entity;",
                MemberBindings.Kind.VIRTUAL);
        location = bindings.bind(PHYS + "HitResult#getLocation()" + VEC, MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(PHYS + "Vec3#x", MemberBindings.Kind.GET);
        y = bindings.bind(PHYS + "Vec3#y", MemberBindings.Kind.GET);
        z = bindings.bind(PHYS + "Vec3#z", MemberBindings.Kind.GET);
        minX = bindings.bind(PHYS + "AABB#minX", MemberBindings.Kind.GET);
        minY = bindings.bind(PHYS + "AABB#minY", MemberBindings.Kind.GET);
        minZ = bindings.bind(PHYS + "AABB#minZ", MemberBindings.Kind.GET);
        maxX = bindings.bind(PHYS + "AABB#maxX", MemberBindings.Kind.GET);
        maxY = bindings.bind(PHYS + "AABB#maxY", MemberBindings.Kind.GET);
        maxZ = bindings.bind(PHYS + "AABB#maxZ", MemberBindings.Kind.GET);
    }

    private void attacked(Object attacker, Object target) {
        if (attacker == null || attacker != player.get() || target == null
                || MemberBindings.call(entityLevel, target) != level.get()) {
            return;
        }
        Hit hit = new Hit(target, reach(attacker, target));
        last = hit;
        Consumer<Hit> current = listener;
        if (current != null) current.accept(hit);
    }

    private double reach(Object attacker, Object target) {
        Object eye = MemberBindings.call(eyes, attacker);
        double ex = (double) MemberBindings.call(x, eye);
        double ey = (double) MemberBindings.call(y, eye);
        double ez = (double) MemberBindings.call(z, eye);
        Object result = MemberBindings.call(crosshair, client);
        double px, py, pz;
        if (entityHit.isInstance(result) && MemberBindings.call(hitEntity, result) == target) {
            Object point = MemberBindings.call(location, result);
            px = (double) MemberBindings.call(x, point);
            py = (double) MemberBindings.call(y, point);
            pz = (double) MemberBindings.call(z, point);
        } else {
            // The nearest point of the box: each eye coordinate clamped into the box's range.
            Object box = MemberBindings.call(bounds, target);
            px = clamp(ex, (double) MemberBindings.call(minX, box), (double) MemberBindings.call(maxX, box));
            py = clamp(ey, (double) MemberBindings.call(minY, box), (double) MemberBindings.call(maxY, box));
            pz = clamp(ez, (double) MemberBindings.call(minZ, box), (double) MemberBindings.call(maxZ, box));
        }
        return Math.sqrt((px - ex) * (px - ex) + (py - ey) * (py - ey) + (pz - ez) * (pz - ez));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void listen(Consumer<Hit> listener) {
        this.listener = listener;
    }

    @Override
    public Hit lastHit() {
        return last;
    }
}
