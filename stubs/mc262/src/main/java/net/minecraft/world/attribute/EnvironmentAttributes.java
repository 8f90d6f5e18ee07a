/*
 * Stand-in of the game's environment attributes that the sky and fog read: colours as packed ARGB,
 * angles in radians, star brightness from 0 to 1.
 */
package net.minecraft.world.attribute;

/** Stand-in: the environment attributes. */
public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>("sky_color", 0xFF78A7FF);
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>("fog_color", 0xFFC0D8FF);
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle", 0F);
    public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>("moon_angle", (float) Math.PI);
    public static final EnvironmentAttribute<Float> STAR_ANGLE = new EnvironmentAttribute<>("star_angle", 0F);
    public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = new EnvironmentAttribute<>("star_brightness", 0F);

    private EnvironmentAttributes() {
    }
}
