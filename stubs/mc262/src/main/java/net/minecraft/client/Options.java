/*
 * Stand-in of the game's options: gamma (brightness, 0 to 1), the camera perspective and whether the
 * GUI is hidden. save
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

    // Replay: whether the GUI is hidden.
    public boolean hideGui;
}
