/*
 * Screenshots: a Policy redirects the screenshot folder, may copy each screenshot to the
 * clipboard and may replace the success chat message with a toast. The capability reads tell
 * the caller which of these the running game allows.
 */
package neutron.spi.port;

import java.nio.file.Path;

/** Screenshot folder and feedback. */
public interface ScreenshotAccess {

    /** Sets the policy; null restores vanilla behaviour. */
    void policy(Policy policy);

    /** True when only the folder can be redirected, without success feedback. */
    boolean directoryOnly();

    /** Whether the GUI is hidden (always true without the HUD hook). */
    boolean guiHidden();

    /** Whether a toast can replace the success message. */
    boolean toastAvailable();

    /** Whether screenshots can be copied to the clipboard. */
    boolean clipboardAvailable();

    /** Decides where screenshots go and what follows them. */
    interface Policy {

        /** The folder to save in, given the vanilla one; null keeps it. */
        Path directory(Path vanilla);

        /** Whether each screenshot is copied to the clipboard. */
        boolean copyAutomatically();

        /** Whether the toast replaces the vanilla success message. */
        boolean replaceSuccess();
    }
}
