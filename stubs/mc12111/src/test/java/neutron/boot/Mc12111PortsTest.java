/*
 * The caller's main jobs on the 1.21.11 stand-in through the adapter opened in this JVM
 * (OpenedGame): a rect, a text in the game font and an image drawn on the HUD, read back from the
 * frame's GuiGraphics and the texture manager; a key binding registered in the game's Controls,
 * pressed, rebound there and closed; the player's state read from what the stand-in holds; and the
 * server list's settings button left of the screen's own top-right buttons, opening the caller's
 * screen when pressed.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

import neutron.spi.Canvas;
import neutron.spi.GameAccess;
import neutron.spi.RenderBackend;
import neutron.spi.ScreenFactory;
import neutron.spi.ScreenKind;
import neutron.spi.state.ItemState;
import neutron.spi.state.PlayerState;
import neutron.spi.state.PotionState;

class Mc12111PortsTest {
    /** The bindings (LWJGL 2 codes) of K and L, and their GLFW key codes. */
    private static final int K = 37, L = 38, GLFW_K = 75, GLFW_L = 76;

    private static OpenedGame<Minecraft> game() throws Exception {
        return OpenedGame.shared("1.21.11", Minecraft::new, Minecraft::frame);
    }

    @Test
    void hudDrawsRectGameTextAndImage() throws Exception {
        OpenedGame<Minecraft> game = game();
        RenderBackend render = game.adapter.render();
        GuiGraphics graphics = new GuiGraphics();
        game.onClient(() -> {
            render.textFamily("minecraft");
            game.hud = frame -> {
                Canvas canvas = render.begin(frame);
                canvas.rect(10, 20, 30, 40, 0xFF336699);
                canvas.text("regular", 16, "Hi", 100, 50, 0xFFFFFF00, -1, 0);
                canvas.image("neutron/boot/mark.png", 200, 60, 8, 4, 0xFFFFFFFF);
                render.end(canvas);
            };
            try {
                game.client.gui.render(graphics, DeltaTracker.ONE);
            } finally {
                game.hud = frame -> { };
                render.textFamily(null);
            }
            return null;
        });
        // At GUI scale 2 the unit square is posed onto GUI units: the rect at pixels 10,20 30x40,
        // the text at 100,50 two pixels a font unit (size 16), the 2x1 image over 200,60 8x4.
        List<String> drawn = graphics.drawn;
        assertEquals("fill 0,0,1,1 color ff336699 pose 15.0,0.0,0.0,20.0,5.0,10.0", drawn.get(1), drawn.toString());
        assertEquals("text Hi at 0,0 color ffffff00 pose 1.0,0.0,0.0,1.0,50.0,25.0", drawn.get(2));
        String blit = drawn.get(3);
        assertTrue(blit.matches("blit neutron:gui/.*/0 at 0,0 size 1x1 from 0.0,0.0 2x1 of 2x1 color ffffffff"
                + " pose 4.0,0.0,0.0,2.0,100.0,30.0"), blit);
        String[] id = blit.split(" ")[1].split(":");
        DynamicTexture texture = (DynamicTexture) game.client.getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath(id[0], id[1]));
        assertEquals(0xFFFF0000, texture.getPixels().getPixel(0, 0));
        assertEquals(0x800000FF, texture.getPixels().getPixel(1, 0));
    }

    @Test
    void playerStateIsWhatThePlayerLevelAndServerHold() throws Exception {
        OpenedGame<Minecraft> game = game();
        GameAccess access = game.adapter.game();
        LocalPlayer player = game.onClient(() -> {
            game.client.setLevel(new ClientLevel(Level.OVERWORLD));
            game.client.level.loadChunk(0, -1, held("worldgen/biome", "plains", new Biome()));
            LocalPlayer steve = game.client.player;
            steve.setPos(10.5, 64, -3.25);
            steve.setYRot(90);
            steve.setXRot(-15);
            ItemStack helmet = stack("diamond_helmet", 363);
            helmet.setDamageValue(10);
            steve.setItemSlot(EquipmentSlot.HEAD, helmet);
            steve.setItemSlot(EquipmentSlot.FEET, stack("leather_boots", 0));
            steve.addEffect(new MobEffectInstance(effect("speed"), 200, 1));
            steve.addEffect(new MobEffectInstance(effect("night_vision"), MobEffectInstance.INFINITE_DURATION, 0));
            return steve;
        });
        assertEquals("Player", game.onClient(access::playerName));
        assertEquals(new PlayerState(10.5, 64, -3.25, 90, -15, "biome.minecraft.plains", "minecraft:overworld"),
                game.onClient(access::playerState));
        assertArrayEquals(new ItemState[] {
            new ItemState("minecraft:diamond_helmet", "item.minecraft.diamond_helmet", 1, 10, 363), null, null,
            new ItemState("minecraft:leather_boots", "item.minecraft.leather_boots", 1, 0, 0)
        }, game.onClient(access::armor));
        assertEquals(List.of(new PotionState("minecraft:speed", "effect.minecraft.speed", 1, 200),
                new PotionState("minecraft:night_vision", "effect.minecraft.night_vision", 0, -1)),
                game.onClient(access::potions));
        assertNull(game.onClient(access::serverAddress));
        // On a server: its address, and the latency of a status ping to it, else the player list's.
        try (StatusServer server = new StatusServer()) {
            ClientPacketListener listener = new ClientPacketListener(new Connection(server.address()));
            PlayerInfo info = new PlayerInfo(player.getUUID());
            info.setLatency(999);
            listener.addPlayer(info);
            String address = "127.0.0.1:" + server.address().getPort();
            game.onClient(() -> {
                game.client.connect(new ServerData("Local", address), listener);
                return null;
            });
            assertEquals(address, game.onClient(access::serverAddress));
            assertEquals("127.0.0.1", server.handshake.get(10, TimeUnit.SECONDS));
            int latency = 999;
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); latency == 999 && System.nanoTime() < end; ) {
                game.frames(1);
                latency = game.onClient(access::ping);
            }
            assertTrue(latency >= 40 && latency < 999, "status ping latency " + latency);
            listener.getConnection().disconnect();
            game.frames(2);
            assertEquals(999, game.onClient(access::ping));
        } finally {
            game.onClient(() -> {
                game.client.connect(null, null);
                return null;
            });
        }
    }

    @Test
    void aRegisteredBindingIsListedInTheControlsReboundThereRunOnItsKeyAndRemoved() throws Exception {
        OpenedGame<Minecraft> game = game();
        Minecraft minecraft = game.client;
        game.onClient(() -> {
            minecraft.setLevel(new ClientLevel(Level.OVERWORLD));
            return null;
        });
        AtomicInteger configured = new AtomicInteger(K), presses = new AtomicInteger();
        AutoCloseable registration = game.onClient(() -> game.adapter.input()
                .register("Zoom", K, configured::get, configured::set, presses::incrementAndGet));
        List<String> movement = List.of("key.category.minecraft.movement", "key.forward", "key.jump");
        List<String> multiplayer = List.of("key.category.minecraft.multiplayer", "key.chat");
        KeyBindsScreen controls = openControls(game);
        List<String> listed = rows(controls);
        assertEquals(movement, listed.subList(0, 3));
        assertEquals(List.of("key.category.minecraft.misc", "Zoom"), listed.subList(3, 5));
        assertEquals(multiplayer, listed.subList(5, listed.size()));
        game.onClient(() -> {
            ((KeyBindsList.KeyEntry) controls.keyBindsList.children().get(4)).changeButton.onPress();
            press(minecraft, GLFW_L);
            minecraft.setScreen(null);
            return null;
        });
        game.frames(2);
        assertEquals(L, configured.get());
        game.onClient(() -> {
            press(minecraft, GLFW_K);
            press(minecraft, GLFW_L);
            return null;
        });
        game.frames(2);
        assertEquals(1, presses.get());
        game.onClient(() -> {
            registration.close();
            return null;
        });
        List<String> vanilla = new ArrayList<>(movement);
        vanilla.addAll(multiplayer);
        assertEquals(vanilla, rows(openControls(game)));
        game.onClient(() -> {
            minecraft.setScreen(null);
            press(minecraft, GLFW_L);
            return null;
        });
        game.frames(2);
        assertEquals(1, presses.get());
    }

    @Test
    void theServerListsSettingsButtonStandsLeftOfItsOwnAndOpensTheCallersScreen() throws Exception {
        OpenedGame<Minecraft> game = game();
        ScreenFactory screens = game.adapter.screens();
        JoinMultiplayerScreen list = new JoinMultiplayerScreen();
        AtomicInteger ran = new AtomicInteger();
        Supplier<Runnable> settings = () -> ran::incrementAndGet;
        try {
            Button button = game.onClient(() -> {
                game.client.setScreen(list);
                screens.updateMultiplayerButton(settings);
                return (Button) list.children().get(2);
            });
            assertEquals(List.of("Neutron", list.width - 226, 4, 54, 20), List.of(button.message.getString(),
                    button.getX(), button.getY(), button.getWidth(), button.getHeight()));
            assertEquals(List.of(true, 1, false), game.onClient(() -> {
                button.onPress();
                boolean opened = screens.isCurrent(ScreenKind.CLICK_GUI);
                screens.updateMultiplayerButton(settings);
                return List.of(opened, ran.get(), list.children().contains(button));
            }));
            assertEquals(List.of(3, 2), game.onClient(() -> {
                screens.closeIfCurrent(ScreenKind.CLICK_GUI);
                screens.updateMultiplayerButton(settings);
                int shown = list.children().size();
                screens.updateMultiplayerButton(() -> null);
                return List.of(shown, list.children().size());
            }));
        } finally {
            game.onClient(() -> {
                game.client.setScreen(null);
                screens.updateMultiplayerButton(null);
                return null;
            });
        }
    }

    private static KeyBindsScreen openControls(OpenedGame<Minecraft> game) throws Exception {
        return game.onClient(() -> {
            game.client.setScreen(new KeyBindsScreen(null, game.client.options));
            return (KeyBindsScreen) game.client.screen;
        });
    }

    /** The Controls list's rows: category headings and mapping names. */
    private static List<String> rows(KeyBindsScreen controls) {
        return controls.keyBindsList.children().stream().map(row -> row instanceof KeyBindsList.KeyEntry key
                ? key.name.getString() : ((KeyBindsList.CategoryEntry) row).name.getString()).toList();
    }

    /** Presses and releases a key in the game window. */
    private static void press(Minecraft minecraft, int key) {
        long window = minecraft.getWindow().handle();
        minecraft.keyboardHandler.keyPress(window, 1, new KeyEvent(key, 0, 0));
        minecraft.keyboardHandler.keyPress(window, 0, new KeyEvent(key, 0, 0));
    }

    /** One of the item minecraft:name, which takes maxDamage. */
    private static ItemStack stack(String name, int maxDamage) {
        return new ItemStack(held("item", name, new Item("item.minecraft." + name, maxDamage)), 1);
    }

    /** The effect minecraft:name. */
    private static Holder<MobEffect> effect(String name) {
        return held("mob_effect", name, new MobEffect("effect.minecraft." + name));
    }

    /** value registered as minecraft:path in the registry minecraft:registry. */
    private static <T> Holder<T> held(String registry, String path, T value) {
        return new Holder.Reference<>(new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", registry),
                Identifier.fromNamespaceAndPath("minecraft", path)), value);
    }
}
