/*
 * View Angles motion and perspective, read from the local player: its yaw and pitch now and at the
 * previous tick (their difference is how fast the view turns), and the camera perspective the
 * client's options hold, as the ordinal of the game's camera type (0 first person, 1 third person
 * from behind, 2 third person from the front). view answers null without a player.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.function.Supplier;

import neutron.spi.port.PlayerViewAccess;

/** The local player's view angles and the camera perspective. */
public final class PlayerViewPort implements PlayerViewAccess {
    private static final String ENTITY = "net/minecraft/world/entity/Entity";

    private final Object client;
    private final Supplier<Object> player;
    private final MethodHandle yaw, pitch, yawO, pitchO, options, camera;

    public PlayerViewPort(MemberBindings bindings, Object client, Supplier<Object> player) {
        this.client = client;
        this.player = player;
        yaw = bindings.bind(ENTITY + "#getYRot()F", MemberBindings.Kind.VIRTUAL);
        pitch = bindings.bind(ENTITY + "#getXRot()F", MemberBindings.Kind.VIRTUAL);
        yawO = bindings.bind(ENTITY + "#yRotO", MemberBindings.Kind.GET);
        pitchO = bindings.bind(ENTITY + "#xRotO", MemberBindings.Kind.GET);
        options = bindings.bind("net/minecraft/client/Minecraft#options", MemberBindings.Kind.GET);
        camera = bindings.bind("net/minecraft/client/Options#getCameraType()"
                + "Lnet/minecraft/client/CameraType;", MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public View view() {
        Object self = player.get();
        if (self == null) return null;
        Enum<?> perspective = (Enum<?>) MemberBindings.call(camera, MemberBindings.call(options, client));
        return new View((Float) MemberBindings.call(yaw, self), (Float) MemberBindings.call(pitch, self),
                (Float) MemberBindings.call(yawO, self), (Float) MemberBindings.call(pitchO, self),
                perspective.ordinal());
    }
}
