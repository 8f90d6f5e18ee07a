/*
 * Stand-in of the game's options: gamma (brightness, 0 to 1) and the camera perspective.
 */
package net.minecraft.client;

/** Stand-in: the client's options. */
public class Options {
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private volatile CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
