/*
 * Announcements in Hypixel system chat, from the same object and hook as HypixelMessages.
 */
package neutron.spi.port;

import java.util.function.Consumer;

/** Hypixel announcements. */
public interface HypixelAnnouncements {

    /** Sets the listener given the plain text of each Hypixel system chat message, or null. */
    void listen(Consumer<String> announcements);
}
