/*
 * The player as the game last placed it: position, rotation, and the resource ids (or display
 * name, for the biome) of where it stands. Biome is null when it is not loaded or not readable.
 */
package neutron.spi.state;

/** The player's position and surroundings. */
public record PlayerState(double x, double y, double z, float yaw, float pitch, String biome,
                          String dimension) {
}
