/*
 * Stand-in of the game's options: the key mappings and option values the client reads, and the
 * camera perspective. Setting the raw mouse input option hands it to the window. Nothing is read
 * from or written to an options file.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: the game options. */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341);
    public final KeyMapping keySocialInteractions =
            new KeyMapping("key.socialInteractions", InputConstants.Type.KEYSYM, 80);
    private final OptionInstance<Boolean> rawMouseInput;
    private final OptionInstance<Boolean> discreteMouseScroll = new OptionInstance<>(false);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    private final OptionInstance<Double> damageTiltStrength = new OptionInstance<>(1.0);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private volatile CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(Minecraft minecraft) {
        rawMouseInput = new OptionInstance<>(false, raw -> minecraft.getWindow().updateRawMouseInput(raw));
    }

    public OptionInstance<Boolean> rawMouseInput() {
        return rawMouseInput;
    }

    public OptionInstance<Boolean> discreteMouseScroll() {
        return discreteMouseScroll;
    }

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<Double> damageTiltStrength() {
        return damageTiltStrength;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
