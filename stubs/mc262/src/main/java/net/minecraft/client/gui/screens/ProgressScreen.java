/*
 * Stand-in of the game's progress screen: a header, the stage under way and its percent; once
 * stopped it shows nothing more.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in: a progress screen. */
public class ProgressScreen extends Screen {
    private Component header;
    private Component stage;
    private int progress;
    private boolean stop;

    public ProgressScreen() {
        super(Component.empty());
    }

    public void progressStart(Component header) {
        this.header = header;
    }

    public void progressStage(Component stage) {
        this.stage = stage;
        progress = 0;
    }

    public void progressStagePercentage(int percent) {
        progress = percent;
    }

    public void stop() {
        stop = true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (stop) return;
        if (header != null) graphics.text(Minecraft.getInstance().font, header, 100, 70, 0xFFFFFFFF, true);
        if (stage != null) {
            graphics.text(Minecraft.getInstance().font, stage.getString() + " " + progress + "%", 100, 90, 0xFFFFFFFF,
                    true);
        }
    }

    /** 26.4: drawn as above, with the graphics alone. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        super.extractRenderState(graphics);
    }
}
