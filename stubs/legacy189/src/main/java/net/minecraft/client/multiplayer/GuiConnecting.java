/*
 * Stand-in of the 1.8.9 game's "Connecting to the server" screen: on a thread of its own it checks
 * the blocked-server list, resolves the host and opens the connection
 * (NetworkManager.createNetworkManagerAndConnect), then says it is logging in and hands the
 * connection to the client once a frame has shown that; the server's join then comes in. drawScreen
 * is the shape the themed loading site matches (the status drawn with drawStringWithShadow).
 */
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.net.InetAddress;

import com.mojang.authlib.GameProfile;
import com.mojang.patchy.BlockedServers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.NetworkManager;

/** Stand-in: connecting to a server. */
public class GuiConnecting extends GuiScreen {
    private final GuiScreen previousGuiScreen;
    private volatile String status = "Connecting to the server...";
    private volatile NetworkManager opened;

    public GuiConnecting(GuiScreen parent, Minecraft mcIn, String hostName, int port) {
        previousGuiScreen = parent;
        connect(mcIn, hostName, port);
    }

    private void connect(Minecraft mcIn, String host, int port) {
        new Thread(() -> {
            if (BlockedServers.isBlockedServer(host)) {
                status = host + " is blocked";
                Main.show("connection", "refused: " + host + " is on the blocked list");
                return;
            }
            try {
                InetAddress address = InetAddress.getByName(host);
                NetworkManager manager = NetworkManager.createNetworkManagerAndConnect(address, port, false);
                manager.setNetHandler(new NetHandlerPlayClient(mcIn, previousGuiScreen, manager,
                        new GameProfile(mcIn.getSession().getUsername())));
                status = "Logging in...";
                opened = manager;
                Main.show("connection", "open to " + host + ":" + port);
            } catch (IOException | RuntimeException failure) {
                status = "Failed to connect: " + failure;
                Main.show("connection", "failed: " + failure);
            }
        }, "Server Connector").start();
    }

    @Override
    public void initGui() {
        buttonList.add(new GuiButton(0, width / 2 - 100, height / 4 + 132, "Cancel"));
    }

    @Override
    protected void actionPerformed(GuiButton button) throws IOException {
        mc.displayGuiScreen(previousGuiScreen);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        NetworkManager ready = opened;
        drawDefaultBackground();
        mc.fontRendererObj.drawStringWithShadow(status, width / 2f - mc.fontRendererObj.getStringWidth(status) / 2f,
                height / 2f - 50, 0xAAAAAA);
        super.drawScreen(mouseX, mouseY, partialTicks);
        if (ready != null) {
            mc.myNetworkManager = ready;
        }
    }
}
