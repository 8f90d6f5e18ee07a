/*
 * Stand-in of the 1.8.9 game's list of available resource packs: the entries it was given, drawn
 * as their names.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.ResourcePackListEntry;

/** Stand-in: the available packs column. */
public class GuiResourcePackAvailable {
    private final Minecraft mc;
    private final List<ResourcePackListEntry> entries;

    public GuiResourcePackAvailable(Minecraft mcIn, int width, int height, List<ResourcePackListEntry> entries) {
        mc = mcIn;
        this.entries = entries;
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < entries.size(); i++) {
            mc.fontRendererObj.drawStringWithShadow(entries.get(i).name(), 20, 40 + i * 36, -1);
        }
    }

    /** The names listed. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (ResourcePackListEntry entry : entries) {
            names.add(entry.name());
        }
        return names;
    }
}
