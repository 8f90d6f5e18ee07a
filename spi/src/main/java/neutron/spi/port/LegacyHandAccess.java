/*
 * Old-animation first-person poses: blocking swing, bow, fishing rod and food poses, the old
 * sneaking eye height and armor tint, switched by configure; tick advances the simulated swing.
 */
package neutron.spi.port;

/** Old first-person hand poses. */
public interface LegacyHandAccess {

    /** Switches each old pose on or off. */
    void configure(boolean block, boolean bow, boolean rod, boolean food, boolean sneak, boolean armor);

    /** Advances the simulated swing while blocking with the attack key held; once a client tick. */
    void tick();
}
