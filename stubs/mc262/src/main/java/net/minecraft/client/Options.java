/*
 * Stand-in of the game's options: gamma (brightness, 0 to 1), the camera perspective and whether the
 * GUI is hidden; for the chat and HUD the chat scale, the text background opacity and subtitles. save
 * keeps what it reads as the text the game would write to its options file (one return, the
 * shape the gamma read hook brackets). For input, camera and hand: the key mappings and option
 * values the client reads; setting the raw mouse input option hands it to the window. The cloud
 * mode, entity shadows and view bobbing are options too, each read through its option. For emotes:
 * the movement and jump keys. For world and entities: the text background opacity (name tags take
 * the fallback they are given while the background is for chat only, the default) and the sound
 * categories' volumes (all full unless set; a category's final volume is its own times the
 * master's). For the Controls screen: every key mapping, in keyMappings.
 */
package net.minecraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.renderer.state.OptionsRenderState;
import net.minecraft.sounds.SoundSource;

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

    // Input, camera and hand: key mappings and options.
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEYS, 340, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEYS, 341, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySocialInteractions =
            new KeyMapping("key.socialInteractions", InputConstants.KEYS, 80, KeyMapping.Category.MULTIPLAYER);
    private final OptionInstance<Boolean> rawMouseInput = new OptionInstance<>("options.rawMouseInput", false,
            raw -> Minecraft.getInstance().getWindow().updateRawMouseInput(raw));
    private final OptionInstance<Boolean> discreteMouseScroll =
            new OptionInstance<>("options.discrete_mouse_scroll", false);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", 0.5);
    private final OptionInstance<Double> damageTiltStrength =
            new OptionInstance<>("options.damageTiltStrength", 1.0);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);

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

    /** 26.4: reads the view bobbing option into a frame's options. */
    public void extractRenderState(OptionsRenderState state) {
        state.bobView = bobView().get();
    }

    // Emotes: the movement and jump keys.
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEYS, 87, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEYS, 65, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEYS, 83, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEYS, 68, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEYS, 32, KeyMapping.Category.MOVEMENT);

    // Controls: every key mapping of the game, the list its Controls screen shows.
    public final KeyMapping[] keyMappings = {keyAttack, keyShift, keySprint, keySocialInteractions, keyUp, keyLeft,
            keyDown, keyRight, keyJump};

    // Chat, HUD and screens.
    private final OptionInstance<Double> chatScale = new OptionInstance<>("options.chat.scale", 1.0);
    private final OptionInstance<Double> textBackgroundOpacity =
            new OptionInstance<>("options.accessibility.text_background_opacity", 0.5);
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>("options.showSubtitles", false);

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }

    public OptionInstance<Boolean> showSubtitles() {
        return showSubtitles;
    }

    // World and entities: whether the text background is for chat only, and sound volumes.
    private final OptionInstance<Boolean> backgroundForChatOnly = new OptionInstance<>("options.accessibility.text_background", true);
    private final Map<SoundSource, Double> soundVolumes = new ConcurrentHashMap<>();

    public OptionInstance<Boolean> backgroundForChatOnly() {
        return backgroundForChatOnly;
    }

    public float getBackgroundOpacity(float fallback) {
        return backgroundForChatOnly.get() ? fallback : textBackgroundOpacity.get().floatValue();
    }

    public void setSoundSourceVolume(SoundSource source, double volume) {
        soundVolumes.put(source, volume);
    }

    public float getFinalSoundSourceVolume(SoundSource source) {
        float master = soundVolumes.getOrDefault(SoundSource.MASTER, 1.0).floatValue();
        return source == SoundSource.MASTER ? master : master * soundVolumes.getOrDefault(source, 1.0).floatValue();
    }
}
