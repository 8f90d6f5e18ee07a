/*
 * Pack Organizer: works on the resource pack screen the GUI currently shows.
 */
package neutron.spi.port;

import java.util.List;

/** Pack Organizer. */
public interface PackOrganizerAccess {

    /** Whether the GUI shows the resource pack screen. */
    boolean isOpen();

    /** Titles of the selected or the available packs, from the open pack screen, else as applied. */
    List<String> packs(boolean selected);
}
