/*
 * Stand-in of the game's options: the camera perspective and whether the GUI is hidden.
 */
package net.minecraft.client;

/** Stand-in: the game options. */
public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
