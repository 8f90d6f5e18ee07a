/*
 * The local player's pose for Mumble Link positional audio: the position of the player's eyes and
 * the unit vector the player looks along, both in world coordinates, read from the local player
 * each time it is asked. pose answers null without a player.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.spi.port.G2mMumblePose;

/** Eye position and look direction of the local player. */
public final class MumblePosePort implements G2mMumblePose {
    private static final String VEC = "net/minecraft/world/phys/Vec3";

    private final Supplier<Object> player;
    private final MethodHandle eyes, look, x, y, z;

    public MumblePosePort(MemberBindings bindings, Supplier<Object> player) {
        this.player = player;
        eyes = bindings.bind("net/minecraft/world/entity/Entity#getEyePosition()L" + VEC + ";",
                MemberBindings.Kind.VIRTUAL);
        look = bindings.bind("net/minecraft/world/entity/Entity#getLookAngle()L" + VEC + ";",
                MemberBindings.Kind.VIRTUAL);
        x = bindings.bind(VEC + "#x", MemberBindings.Kind.GET);
        y = bindings.bind(VEC + "#y", MemberBindings.Kind.GET);
        z = bindings.bind(VEC + "#z", MemberBindings.Kind.GET);
    }

    @Override
    public Pose pose() {
        Object self = player.get();
        if (self == null) return null;
        Object at = MemberBindings.call(eyes, self);
        Object facing = MemberBindings.call(look, self);
        return new Pose(coordinate(x, at), coordinate(y, at), coordinate(z, at),
                coordinate(x, facing), coordinate(y, facing), coordinate(z, facing));
    }

    private static double coordinate(MethodHandle axis, Object vector) {
        return (Double) MemberBindings.call(axis, vector);
    }
}
