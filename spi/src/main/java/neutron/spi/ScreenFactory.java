/*
 * Opens and closes the caller's own screens in the game, which the adapter draws through
 * SessionEvents.screen, and the settings button on the multiplayer server list.
 */
package neutron.spi;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The caller's screens in the game. */
public interface ScreenFactory {

    /** Whether a screen of that kind can be opened now. */
    boolean supports(ScreenKind kind);

    /** Opens the screen; closing it returns to no screen. */
    void open(ScreenKind kind);

    /** Opens the screen over the current one, which closing it returns to. */
    void openFromCurrent(ScreenKind kind);

    /** Whether the current screen is the caller's screen of that kind. */
    boolean isCurrent(ScreenKind kind);

    /** Closes the screen of that kind if it is current. */
    void closeIfCurrent(ScreenKind kind);

    /** Adds the settings button to the server list (null clears it); its action comes from settings. */
    void updateMultiplayerButton(Supplier<Runnable> settings);

    /** Receives files dropped onto the click GUI. */
    void onFilesDropped(Consumer<List<Path>> handler);
}
