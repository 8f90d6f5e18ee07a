/*
 * Reads the sidebar scoreboard the local player sees: its title and rows as text with colour
 * codes, or as a SidebarAccess snapshot.
 */
package neutron.spi.port;

import java.util.List;

/** Sidebar scoreboard reads. */
public interface HypixelSidebar {

    /** The shown sidebar, or null when none. */
    SidebarAccess.Snapshot current();

    /** The current level, or null. */
    Object world();

    /** The sidebar title, or "" when none. */
    String title();

    /** The rows' text. */
    List<String> rows();
}
