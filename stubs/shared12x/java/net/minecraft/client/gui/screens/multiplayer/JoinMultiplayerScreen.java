/*
 * Stand-in of the game's multiplayer server list screen: its buttons along the top, laid out from
 * the GUI size when it is shown, direct connect and refresh at the top-right (the stand-in lists,
 * joins and refreshes no servers).
 */
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in: the server list screen. */
public class JoinMultiplayerScreen extends Screen {

    public JoinMultiplayerScreen() {
        super(Component.translatable("multiplayer.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("selectServer.direct"), button -> { })
                .bounds(width - 168, 4, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("selectServer.refresh"), button -> { })
                .bounds(width - 64, 4, 60, 20).build());
    }
}
