/*
 * Stand-in of the game's options: gamma (brightness, 0 to 1) and the camera perspective; for the
 * chat and HUD the chat scale, the text background opacity, subtitles, and how the mouse wheel
 * scrolls. save
 * keeps what it reads as the text the game would write to its options file (one return, the
 * shape the gamma read hook brackets).
 */
package net.minecraft.client;

/** Stand-in: the client's options. */
public class Options {
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private volatile CameraType cameraType = CameraType.FIRST_PERSON;
    private volatile String saved = "";

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void save() {
        saved = "gamma:" + gamma.get() + "\n";
    }

    /** What the last save wrote. */
    public String saved() {
        return saved;
    }

    // Chat, HUD and screens.
    private final OptionInstance<Double> chatScale = new OptionInstance<>("options.chat.scale", 1.0);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>("options.accessibility.text_background_opacity", 0.5);
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>("options.showSubtitles", false);
    private final OptionInstance<Boolean> discreteMouseScroll = new OptionInstance<>("options.discrete_mouse_scroll", false);
    private final OptionInstance<Double> mouseWheelSensitivity = new OptionInstance<>("options.mouseWheelSensitivity", 1.0);

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }

    public OptionInstance<Boolean> showSubtitles() {
        return showSubtitles;
    }

    public OptionInstance<Boolean> discreteMouseScroll() {
        return discreteMouseScroll;
    }

    public OptionInstance<Double> mouseWheelSensitivity() {
        return mouseWheelSensitivity;
    }
}
