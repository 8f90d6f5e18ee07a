/*
 * The build-height plane: a horizontal square drawn in the world at a height, showing where
 * building stops.
 */
package neutron.core.portable.features.s2z;

/** Shows and hides the height-limit plane. */
public interface HeightPlane {
    /** Shows the plane at height y over the blocks within range of x, z, in the ARGB colour. */
    void show(double x, double y, double z, int range, int color);

    void clear();
}
