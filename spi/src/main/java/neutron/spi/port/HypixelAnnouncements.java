/*
 * Announcements in Hypixel system chat, from the same object and hook as HypixelMessages.
 */
package neutron.spi.port;

/** Hypixel announcements. */
public interface HypixelAnnouncements { }
