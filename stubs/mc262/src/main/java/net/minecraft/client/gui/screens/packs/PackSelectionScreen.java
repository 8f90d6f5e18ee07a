/*
 * Stand-in of the game's resource pack screen: the model of the packs it shows.
 */
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

/** Stand-in: the pack screen. */
public class PackSelectionScreen extends Screen {
    private final PackSelectionModel model;

    public PackSelectionScreen(PackRepository repository) {
        super(Component.translatable("resourcePack.title"));
        model = new PackSelectionModel(repository);
    }
}
