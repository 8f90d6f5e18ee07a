/*
 * Stand-in of the game's options: gamma (brightness, 0 to 1) and the camera perspective. save
 * keeps what it reads as the text the game would write to its options file (one return, the
 * shape the gamma read hook brackets). The cloud mode, entity shadows and view bobbing are options
 * too, each read through its option.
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

    // Visual render hooks: clouds, entity shadows and view bobbing.
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("options.renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("options.entityShadows", true);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>("options.viewBobbing", true);

    public OptionInstance<CloudStatus> cloudStatus() {
        return cloudStatus;
    }

    public CloudStatus getCloudStatus() {
        return cloudStatus.get();
    }

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Boolean> bobView() {
        return bobView;
    }
}
