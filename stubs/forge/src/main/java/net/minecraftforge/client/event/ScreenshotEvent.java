/*
 * Stand-in of Forge's screenshot event, posted on its bus once a screenshot is taken and before it
 * is written: the file it goes to and the message that replaces the game's success
 * message (null for the game's own), which a listener may set.
 */
package net.minecraftforge.client.event;

import java.io.File;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Stand-in: the screenshot event. */
public final class ScreenshotEvent {
    public static final EventBus<ScreenshotEvent> BUS = new EventBus<>();
    private final File screenshotFile;
    private Component resultMessage;

    public ScreenshotEvent(File screenshotFile) {
        this.screenshotFile = screenshotFile;
    }

    public File getScreenshotFile() {
        return screenshotFile;
    }

    public Component getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(Component resultMessage) {
        this.resultMessage = resultMessage;
    }
}
