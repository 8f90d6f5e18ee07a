/*
 * The scoreboard sidebar as a Snapshot of its title and rows, with section-sign colour codes.
 * A replacement predicate that accepts a snapshot suppresses the vanilla sidebar drawing.
 */
package neutron.spi.port;

import java.util.List;
import java.util.function.Predicate;

/** Sidebar scoreboard replacement. */
public interface SidebarAccess {

    /** Sets the predicate; the vanilla sidebar is skipped when it accepts. Null never skips it. */
    void replacement(Predicate<Snapshot> replacement);

    /** The sidebar's title and rows, top first. */
    interface Snapshot {

        String title();

        List<? extends Row> rows();
    }

    /** One sidebar row: its name and its score text. */
    interface Row {

        String name();

        String points();

        /** Whether the row is hidden from display. */
        boolean hidden();
    }
}
