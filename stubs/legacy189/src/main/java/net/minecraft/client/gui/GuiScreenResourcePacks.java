/*
 * Stand-in of the 1.8.9 game's resource pack screen: initGui lists the available packs of the
 * game's repository in a GuiResourcePackAvailable (the constructor call whose list the pack search
 * site filters); drawScreen and mouseClicked are the shapes the search box sites match. Typing
 * goes through GuiScreen.keyTyped.
 */
package net.minecraft.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.ResourcePackListEntry;
import net.minecraft.client.resources.ResourcePackListEntryFound;
import net.minecraft.client.resources.ResourcePackRepository;

/** Stand-in: choosing resource packs. */
public class GuiScreenResourcePacks extends GuiScreen {
    private final GuiScreen parentScreen;
    private GuiResourcePackAvailable availableResourcePacksList;

    public GuiScreenResourcePacks(GuiScreen parentScreenIn) {
        parentScreen = parentScreenIn;
    }

    @Override
    public void initGui() {
        buttonList.clear();
        buttonList.add(new GuiButton(1, width / 2 + 4, height - 48, 150, 20, "Done"));
        List<ResourcePackListEntry> available = new ArrayList<>();
        for (ResourcePackRepository.Entry entry : mc.resourcePackRepository.getRepositoryEntriesAll()) {
            available.add(new ResourcePackListEntryFound(this, entry));
        }
        availableResourcePacksList = new GuiResourcePackAvailable(mc, 200, height, available);
        Main.show("packs listed", availableResourcePacksList.names());
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawBackground(0);
        availableResourcePacksList.drawScreen(mouseX, mouseY, partialTicks);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        if (button.id == 1) {
            mc.refreshResources();
            mc.displayGuiScreen(parentScreen);
        }
    }
}
