/*
 * The world day, read from the level's timeline.
 */
package neutron.spi.port;

/** World day. */
public interface WorldDayAccess {

    /** Days completed in the current level (the first day is 0), or -1 without a level. */
    long day();
}
