/*
 * One active effect: its resource id, display name, amplifier (0 for level I) and remaining
 * duration in ticks (-1 when infinite).
 */
package neutron.spi.state;

/** One active effect. */
public record PotionState(String id, String name, int amplifier, int duration) {
}
