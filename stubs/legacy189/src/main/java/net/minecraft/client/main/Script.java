/*
 * The stand-in's player: what it does in the client, one step at a time (Minecraft calls step
 * every few frames), and the settings the client starts with (SETTINGS, written by Main before
 * the start: the client modules the script shows, switched on). Before its first step the script
 * waits until the start's handler has been in place (Bridge.handler set) for one step, so a slow
 * start does not race it; without the agent it goes on after ten seconds. Clicks are aimed at the text of the last
 * frame, as the stand-in's GL11 recorded it, so a click lands where the client drew what it means
 * to hit. The full script: the options (controls and resource packs), the server list, joining the
 * stand-in's server, the world (keys, chat, the debug screen and tab list, hits, items, zoom,
 * the click GUI: a module switched on, scrolled, a module's settings opened and one typed, the
 * share capture asked for, the HUD element dragged; zoom, freelook, third person), the inventories
 * (a tooltip scrolled, a sum typed), a screenshot, leaving, the replay viewer from the title
 * screen playing the recording back, and quitting. With -Dstandin.script=panic it joins, changes a
 * setting, has the server send two WorldEdit selection points the client cannot read (a plugin
 * of another version), opens the pause menu and presses the panic keys (Shift+Esc) there instead.
 */
package net.minecraft.client.main;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.server.S0BPacketAnimation;
import net.minecraft.network.play.server.S12PacketEntityVelocity;
import net.minecraft.network.play.server.S1CPacketEntityMetadata;
import net.minecraft.network.play.server.S23PacketBlockChange;
import net.minecraft.network.play.server.S3FPacketCustomPayload;
import net.minecraft.util.BlockPos;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/** The stand-in's script. */
public final class Script {
    /** The Hypixel API key the player has: the one the README starts the API's stand-in with. */
    public static final String KEY = "stand-in-key";
    /** The settings the full run starts with. */
    private static final String[] SETTINGS = {
        "cps.enabled=true",
        "zoom.enabled=true",
        "fov.enabled=true", "fov.degrees=90",
        "hand.enabled=true", "hand.hand-fov=100",
        "camera.enabled=true", "camera.no-hurt-shake=true", "camera.eye-height-offset=0.2",
        "raw-input.no-camera-smoothing=true",
        "overlays.key=" + Keyboard.KEY_O, "overlays.hide-pumpkin=true", "overlays.hide-water=true",
        "overlays.fire-height=0.5", "overlays.fire-opacity=0.5",
        "sky.enabled=true", "sky.time=6000", "sky.no-void-darkness=true", "sky.snow-instead-of-rain=true",
        "sky.rain-opacity=0.5",
        "fog.enabled=true", "fog.no-fog=true", "fog.colour=FF336699",
        "old-animations.enabled=true", "old-animations.item-scale=1.5", "old-animations.1-7-bow=true",
        "old-animations.1-7-eating=true", "old-animations.block-hitting=true",
        "old-animations.dropped-item-scale=2", "old-animations.swing-on-use=true", "old-animations.swing-speed=2",
        "hit-colour.enabled=true", "hit-colour.colour=8000FF00",
        "glint.enabled=true", "glint.colour=FF00FF00", "glint.scale=2", "glint.no-potion-glint=true",
        "particles.enabled=true", "particles.multiplier=3", "particles.scale=2", "particles.always-critical=true",
        "particles.hide-block-breaking=true", "particles.tint=FFFF0000", "particles.hide-own-potion-swirls=true",
        "combat.enabled=true",
        "sounds.enabled=true", "sounds.volume=0.5", "sounds.show-sounds=true",
        "cosmetics.enabled=true", "cosmetics.3d-skin-layers=true", "cosmetics.wave-key=" + Keyboard.KEY_G,
        "cosmetics.mob-size=1.5",
        "tooltips.enabled=true",
        "tab-list.enabled=true", "tab-list.numeric-ping=true", "tab-list.hide-heads=true",
        "tab-list.hide-header-and-footer=true", "tab-list.scale=0.8",
        "tab-list.hypixel-stats=true", "tab-list.hypixel-api-key=" + KEY,
        "tier-tagger.enabled=true", "tier-tagger.tiers-name-tier-=Alex=HT3",
        "nametags.enabled=true", "nametags.scale=1.5", "nametags.background-opacity=0.6", "nametags.show-health=true",
        "debug-screen.enabled=true", "debug-screen.compact=true", "debug-screen.round-numbers=true",
        "debug-screen.background=C0203040",
        "hud.enabled=true", "hud.crosshair-with-debug-screen=true", "hud.hide-titles=true",
        "hud.hide-scoreboard=true", "hud.hide-boss-bar=true",
        "chat.enabled=true", "chat.timestamps=true", "chat.hide-lobby-join-messages=true",
        "chat.stack-duplicates=true", "chat.hide-skyblock-spam=true", "chat.scale=0.75", "chat.height-offset=10",
        "auto-text.enabled=true", "auto-text.when-chat-contains=hello", "auto-text.send=hi there",
        "nick-hider.enabled=true", "nick-hider.default-skin=true",
        "screenshots.enabled=true",
        "screenshots.folder=" + Path.of(System.getProperty("user.home"), "shots").toString().replace("\\", "\\\\"),
        "screenshots.no-chat-message=true",
        "gui-scale.enabled=true", "gui-scale.hud-scale=1", "gui-scale.menu-scale=1",
        "waypoints.enabled=true", "waypoints.points-x-y-z-=0 64 3;5 64 5",
        "waypoints.remove-when-the-block-changes=true",
        "replay.enabled=true", "replay.record=true",
        "pack-search.enabled=true",
        "inventory.enabled=true", "inventory.no-dark-background=true", "inventory.stay-centred-with-effects=true",
        "inventory.calculator-in-text-fields=true",
        "menu-style.enabled=true", "menu-style.centered=true", "menu-style.splash=true", "menu-style.buttons=true",
        "minimap.enabled=true",
        "visual.enabled=true", "visual.full-bright=true", "visual.hide-foliage=true", "visual.no-mipmaps=true",
        "visual.still-textures=true", "visual.brightness=1", "visual.sky-colour=FFFF8000",
        "server-connections.enabled=true", "server-connections.bypass-blocked-servers=true",
    };

    /** The settings the run starts with. */
    static List<String> settings() {
        return List.of(SETTINGS);
    }

    private final Minecraft mc;
    private final Runnable quit;
    private final List<Runnable> steps = new ArrayList<>();
    private long waitingSince;
    private boolean handlerSeen;
    private int next;

    public Script(Minecraft mc, Runnable quit) {
        this.mc = mc;
        this.quit = quit;
        if ("panic".equals(System.getProperty("standin.script"))) {
            join();
            step(() -> Input.press(Keyboard.KEY_O));
            step(() -> {
                for (int i = 0; i < 2; i++) {
                    Server.send(new S3FPacketCustomPayload("WECUI", new PacketBuffer(Unpooled.wrappedBuffer(
                            "p|0|x|64|0|0".getBytes(StandardCharsets.UTF_8)))));
                }
            });
            step(() -> Input.press(Keyboard.KEY_ESCAPE));
            step(() -> {
                Input.hold(Keyboard.KEY_LSHIFT, true);
                Input.press(Keyboard.KEY_ESCAPE);
            });
            step(() -> Input.hold(Keyboard.KEY_LSHIFT, false));
            step(this::quit);
        } else {
            full();
        }
    }

    /**
     * The whole visit. The menu key is held at the title screen first (the client's account title
     * mode opens its menu there, on the accounts page), then pressed again to close it.
     */
    private void full() {
        step(() -> Input.hold(Keyboard.KEY_RSHIFT, true));
        step(() -> Input.hold(Keyboard.KEY_RSHIFT, false));
        step(() -> Input.press(Keyboard.KEY_RSHIFT));
        step(() -> click("Options"));
        step(() -> click("Controls"));
        step(() -> click("Raw input"));
        step(() -> click("Done"));
        step(() -> click("Resource Packs"));
        step(() -> click("Search packs"));
        step(() -> Input.type("red"));
        step(() -> click("Done"));
        step(() -> click("Done"));
        join();
        step(() -> Input.press(Keyboard.KEY_O));
        step(() -> Input.press(Keyboard.KEY_T));
        step(() -> Input.type("hello\r"));
        step(() -> Input.press(Keyboard.KEY_F3));
        step(() -> {
            Input.press(Keyboard.KEY_F3);
            Input.hold(Keyboard.KEY_TAB, true);
        });
        // The tab list stays up while the players' Hypixel levels come in.
        step(() -> { });
        step(() -> { });
        step(() -> {
            Input.hold(Keyboard.KEY_TAB, false);
            Input.click(427, 240, 0);
        });
        step(() -> {
            Server.send(new S0BPacketAnimation(Server.PLAYER, 1));
            Server.send(new S12PacketEntityVelocity(Server.PLAYER, 4000, 2000, 0));
            Server.send(new S1CPacketEntityMetadata(Server.MOB, 10.0F));
            Server.send(new S23PacketBlockChange(new BlockPos(5, 64, 5)));
        });
        step(() -> Input.click(427, 240, 2));
        for (int slot = 0; slot < 6; slot++) {
            step(() -> Input.click(427, 240, 1));
            step(() -> Input.wheel(-120));
        }
        step(() -> Input.press(Keyboard.KEY_RSHIFT));
        step(() -> click("Modules"));
        step(() -> click("Freelook"));
        step(() -> {
            for (int i = 0; i < 20; i++) {
                Input.wheel(-120);
            }
        });
        step(() -> click("Nick Hider", 1));
        step(() -> click("  Nick"));
        step(() -> Input.type("\b\b\bGhost\r"));
        step(() -> click("Style"));
        step(() -> click("Share screen"));
        step(() -> Input.press(Keyboard.KEY_RSHIFT));
        step(() -> click("Hud"));
        step(() -> {
            int[] at = GL11.find("CPS");
            if (at != null) {
                Input.move(at[0], at[1]);
                Input.button(0, true);
            }
        });
        step(() -> Input.move(300, 200));
        step(() -> Input.button(0, false));
        step(() -> Input.press(Keyboard.KEY_ESCAPE));
        step(() -> Input.hold(Keyboard.KEY_C, true));
        step(() -> Input.wheel(120));
        step(() -> Input.hold(Keyboard.KEY_C, false));
        step(() -> {
            Input.hold(Keyboard.KEY_LMENU, true);
            Input.turn(200, 50);
        });
        step(() -> Input.hold(Keyboard.KEY_LMENU, false));
        step(() -> {
            Input.press(Keyboard.KEY_F5);
            Input.hold(Keyboard.KEY_G, true);
        });
        step(() -> {
            Input.hold(Keyboard.KEY_G, false);
            Input.press(Keyboard.KEY_F5);
            Input.press(Keyboard.KEY_F5);
        });
        step(() -> Input.press(Keyboard.KEY_E));
        step(() -> Input.move(355, 249));
        step(() -> Input.press(Keyboard.KEY_ESCAPE));
        step(() -> Input.press(Keyboard.KEY_T));
        step(() -> Input.type("/gamemode 1\r"));
        step(() -> Input.press(Keyboard.KEY_E));
        step(() -> Input.type("2+3"));
        step(() -> {
            Input.hold(Keyboard.KEY_LSHIFT, true);
            Input.wheel(120);
        });
        step(() -> Input.hold(Keyboard.KEY_LSHIFT, false));
        step(() -> Input.press(Keyboard.KEY_ESCAPE));
        step(() -> Input.press(Keyboard.KEY_F2));
        step(() -> Input.press(Keyboard.KEY_O));
        step(() -> Input.press(Keyboard.KEY_ESCAPE));
        step(() -> click("Disconnect"));
        step(() -> click("Realms"));
        step(() -> click(".nrp"));
        step(() -> { });
        step(() -> { });
        step(() -> Input.press(Keyboard.KEY_ESCAPE));
        step(() -> click("Quit"));
        step(() -> { });
        step(this::quit);
    }

    /** From the title screen into the stand-in's server's world. */
    private void join() {
        step(() -> click("Multiplayer"));
        step(() -> click("Proxy"));
        step(() -> click("Join Server"));
        step(() -> { });
        step(() -> { });
    }

    private void step(Runnable action) {
        steps.add(action);
    }

    private void quit() {
        mc.shutdownMinecraftApplet();
        quit.run();
    }

    /** The next step, once the start's handler is in place. */
    public void next() {
        if (next == 0 && !ready()) {
            return;
        }
        if (next < steps.size()) {
            steps.get(next++).run();
        }
    }

    private boolean ready() {
        if (waitingSince == 0) {
            waitingSince = System.currentTimeMillis();
        }
        try {
            Class<?> bridge = Class.forName("neutron.bridge.Bridge", false, null);
            if (bridge.getField("handler").get(null) != null) {
                // A step's worth of ticks with the handler in place first: its first tick builds
                // the client's UI, which lays the open screen out again at the menu scale.
                boolean ticked = handlerSeen;
                handlerSeen = true;
                return ticked;
            }
        } catch (ReflectiveOperationException | LinkageError absent) {
            // no agent: the stand-in runs alone
        }
        return System.currentTimeMillis() - waitingSince > 10000;
    }

    private void click(String label) {
        click(label, 0);
    }

    /** Clicks button on the text label of the last frame. */
    private void click(String label, int button) {
        int[] at = GL11.find(label);
        if (at == null) {
            Main.report("script: \"" + label + "\" is not on the screen");
            return;
        }
        Input.click(at[0], at[1], button);
    }
}
