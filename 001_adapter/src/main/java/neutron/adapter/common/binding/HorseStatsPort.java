/*
 * Horse Stats: the health, movement speed and jump strength of a horse, read from its attribute
 * holders. The horse is the one the local player rides, else the one under the crosshair, and
 * only while it belongs to the current level. The raw attribute values are handed out (speed in
 * blocks a tick, jump strength as the game's jump impulse). The horse class lives in the entity
 * package named by the constructor ("equine" or "horse" by release), and the attribute lookup
 * takes the attribute type named there ("net/minecraft/core/Holder" where attributes are
 * registry holders). horse answers null when there is no such horse.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.spi.port.G2mHorse;

/** Attribute values of the ridden or targeted horse. */
public final class HorseStatsPort implements G2mHorse {
    private static final String ENTITY = "net/minecraft/world/entity/";
    private static final String ATTRIBUTES = ENTITY + "ai/attributes/Attributes#";

    private final Object client;
    private final Supplier<Object> level;
    private final Supplier<Object> player;
    private final Class<?> horse;
    private final Object speed, jump;
    private final MethodHandle vehicle, target, world, attribute, health, maxHealth;

    public HorseStatsPort(MemberBindings bindings, Object client, Supplier<Object> level,
            Supplier<Object> player, String horsePackage, String attributeType) {
        this.client = client;
        this.level = level;
        this.player = player;
        horse = bindings.type(ENTITY + "animal/" + horsePackage + "/AbstractHorse");
        speed = MemberBindings.call(bindings.bind(ATTRIBUTES + "MOVEMENT_SPEED", MemberBindings.Kind.GET_STATIC));
        jump = MemberBindings.call(bindings.bind(ATTRIBUTES + "JUMP_STRENGTH", MemberBindings.Kind.GET_STATIC));
        vehicle = bindings.bind(ENTITY + "Entity#getVehicle()L" + ENTITY + "Entity;", MemberBindings.Kind.VIRTUAL);
        target = bindings.bind("net/minecraft/client/Minecraft#crosshairPickEntity", MemberBindings.Kind.GET);
        world = bindings.bind(ENTITY + "Entity#level()Lnet/minecraft/world/level/Level;", MemberBindings.Kind.VIRTUAL);
        attribute = bindings.bind(ENTITY + "LivingEntity#getAttributeValue(L" + attributeType + ";)D",
                MemberBindings.Kind.VIRTUAL);
        health = bindings.bind(ENTITY + "LivingEntity#getHealth()F", MemberBindings.Kind.VIRTUAL);
        maxHealth = bindings.bind(ENTITY + "LivingEntity#getMaxHealth()F", MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public Stats horse() {
        Object self = player.get();
        Object current = level.get();
        if (self == null || current == null) return null;
        Object ridden = MemberBindings.call(vehicle, self);
        Object animal = horse.isInstance(ridden) ? ridden : MemberBindings.call(target, client);
        if (!horse.isInstance(animal) || MemberBindings.call(world, animal) != current) return null;
        return new Stats((Float) MemberBindings.call(health, animal), (Float) MemberBindings.call(maxHealth, animal),
                (Double) MemberBindings.call(attribute, animal, speed),
                (Double) MemberBindings.call(attribute, animal, jump));
    }
}
