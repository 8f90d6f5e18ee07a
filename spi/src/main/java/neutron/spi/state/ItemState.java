/*
 * One item stack as the caller shows it: its resource id ("minecraft:diamond_helmet"), display
 * name, count and durability (damage taken of maxDamage; maxDamage 0 for items without any).
 */
package neutron.spi.state;

/** One item stack. */
public record ItemState(String id, String name, int count, int damage, int maxDamage) {
}
