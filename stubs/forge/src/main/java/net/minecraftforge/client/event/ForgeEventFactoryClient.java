/*
 * Stand-in of Forge's factory of client events that the game's patched code asks: the boss bar
 * overlay asks it for each row's event (and leaves a row out when it answers null, which this
 * stand-in does not).
 */
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;

/** Stand-in: the client event factory. */
public final class ForgeEventFactoryClient {
    private ForgeEventFactoryClient() {
    }

    public static CustomizeGuiOverlayEvent.BossEventProgress onCustomizeBossEventProgress(
            GuiGraphicsExtractor graphics, Window window, LerpingBossEvent bossEvent, int x, int y, int increment) {
        return new CustomizeGuiOverlayEvent.BossEventProgress(increment);
    }
}
