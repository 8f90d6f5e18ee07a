/*
 * Emotes for the local player: capture tells whether an emote may start now and where, movement
 * whether a binding is one of the movement or jump keys, and the sampler gives the pose applied
 * to the local player's model. remoteEnabled also poses other players.
 */
package neutron.spi.port;

import java.util.function.Supplier;

/** Local player emotes. */
public interface LocalEmotes {

    /** Poses other players' models too. */
    void remoteEnabled(boolean enabled);

    /** Where an emote would start, or null when the player may not emote now. */
    Origin capture();

    /** Whether the binding is bound to a movement or jump key. */
    boolean movement(int binding);

    /** Sets the source of the local player's pose (null for none); the supplier may give null. */
    void sampler(Supplier<Pose> sampler);

    /**
     * Where an emote starts: the player, level, capture epoch (replaced when captured state is
     * invalidated), vehicle and position.
     */
    record Origin(Object player, Object level, Object epoch, Object vehicle, double x, double y, double z) { }

    /** Angles added to the model's pose, in radians. */
    final class Pose {
        public final float nod;
        public final float leftPitch;
        public final float rightPitch;
        public final float leftRoll;
        public final float rightRoll;
        public final float leftStep;
        public final float rightStep;

        public Pose(float nod, float leftPitch, float rightPitch, float leftRoll, float rightRoll,
                float leftStep, float rightStep) {
            this.nod = nod;
            this.leftPitch = leftPitch;
            this.rightPitch = rightPitch;
            this.leftRoll = leftRoll;
            this.rightRoll = rightRoll;
            this.leftStep = leftStep;
            this.rightStep = rightStep;
        }
    }
}
