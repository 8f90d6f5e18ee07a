/*
 * Stand-in of the game's subtitle overlay: while the subtitles option is on it listens to the sound
 * manager and draws the caption of each sound heard since; turning the option off stops it and
 * drops the captions. The draw reads the option twice (to start and to stop listening), the reads
 * the subtitle hook matches.
 */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.network.chat.Component;

/** Stand-in: the subtitles. */
public class SubtitleOverlay implements SoundEventListener {
    private final List<Component> subtitles = new CopyOnWriteArrayList<>();
    private boolean isListening;

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        SoundManager sounds = minecraft.getSoundManager();
        if (!isListening && minecraft.options.showSubtitles().get()) {
            sounds.addListener(this);
            isListening = true;
        } else if (isListening && !minecraft.options.showSubtitles().get()) {
            sounds.removeListener(this);
            isListening = false;
            subtitles.clear();
        }
        int y = graphics.guiHeight() - 35;
        for (Component subtitle : subtitles) {
            graphics.text(minecraft.font, subtitle, graphics.guiWidth() - 2 - minecraft.font.width(subtitle), y,
                    0xFFFFFFFF, false);
            y -= 10;
        }
    }

    @Override
    public void onPlaySound(SoundInstance sound, WeighedSoundEvents events, float range) {
        if (events.getSubtitle() != null) subtitles.add(events.getSubtitle());
    }
}
