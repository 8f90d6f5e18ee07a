/*
 * On the 26.2 stand-in, input and camera: the Quickplay social key, bindings registered in
 * the game's Controls, raw input, Toggle Sprint and Sneak, fly boost, mouse buttons and wheel,
 * camera look (front view and orbit), zoom with the world field of view, GUI scale and damage
 * tilt. Each test opens the adapter through the shared StandInGame, calls the port the adapter
 * offers with input and reads the effect off the stand-in's state, running stand-in code on the
 * client thread.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import neutron.boot.StandInGame;
import neutron.spi.InputBackend;
import neutron.spi.port.CameraZoomAccess;
import neutron.spi.port.DamageTiltAccess;
import neutron.spi.port.FlyBoostAccess;
import neutron.spi.port.FrontViewAccess;
import neutron.spi.port.G2mGuiScale;
import neutron.spi.port.OrbitCameraAccess;
import neutron.spi.port.RawInputAccess;
import neutron.spi.port.ToggleSprintAccess;
import neutron.spi.port.WorldFovAccess;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class InputAndCameraTest {
    private static final int KEY_P = 80, SCANCODE_P = 25, BINDING_P = 25;

    /** Enters a level if none is loaded and sets the player up for play: mouse grabbed, no screen. */
    private static LocalPlayer playing(StandInGame game) throws Exception {
        return game.onClient(() -> {
            Minecraft minecraft = game.minecraft;
            if (minecraft.level == null) minecraft.setLevel(new ClientLevel());
            minecraft.gui.setScreen(null);
            minecraft.mouseHandler.grabMouse();
            return minecraft.player;
        });
    }

    private static long window(StandInGame game) {
        return game.minecraft.getWindow().handle();
    }

    private static void key(StandInGame game, int action) throws Exception {
        game.onClient(() -> {
            game.minecraft.keyboardHandler.keyPress(window(game), action, new KeyEvent(KEY_P, SCANCODE_P, 0));
            return null;
        });
    }

    @Test
    void quickplayTakesTheSocialKeysClicksFromTheGameOnlyWhileItClaimsTheKey() throws Exception {
        StandInGame game = StandInGame.get();
        var social = game.minecraft.options.keySocialInteractions;
        playing(game);
        game.onClient(() -> {
            while (social.consumeClick()) { }
            return null;
        });
        try {
            game.quickplayKeys = binding -> binding == BINDING_P;
            key(game, 1);
            game.frames(2);
            assertFalse(game.onClient(social::consumeClick), "the claimed click reached the game");
            key(game, 0);
            game.quickplayKeys = binding -> false;
            key(game, 1);
            game.frames(2);
            assertTrue(game.onClient(social::consumeClick), "an unclaimed click was taken");
        } finally {
            game.quickplayKeys = binding -> false;
            key(game, 0);
        }
    }

    /** Presses and releases a key (a GLFW code) on the client thread. */
    private static void tap(StandInGame game, int key) throws Exception {
        game.onClient(() -> {
            game.minecraft.keyboardHandler.keyPress(window(game), 1, new KeyEvent(key, 0, 0));
            game.minecraft.keyboardHandler.keyPress(window(game), 0, new KeyEvent(key, 0, 0));
            return null;
        });
        game.frames(2);
    }

    /** The Controls screen, opened on the client thread. */
    private static KeyBindsScreen controls(StandInGame game) throws Exception {
        return game.onClient(() -> {
            KeyBindsScreen screen = new KeyBindsScreen(null, game.minecraft.options);
            game.minecraft.gui.setScreen(screen);
            return screen;
        });
    }

    @Test
    void registeredBindingsAreGameKeyMappingsThatRunOnTheirKeyAndAreReboundInTheControlsUntilClosed() throws Exception {
        StandInGame game = StandInGame.get();
        InputBackend input = game.adapter.input();
        playing(game);
        int keyK = 75, keyL = 76, keyO = 79, bindingK = 37, bindingL = 38;
        AtomicInteger zoomKey = new AtomicInteger(bindingK);
        List<String> seen = new CopyOnWriteArrayList<>();
        AutoCloseable zoom = game.onClient(() -> input.register("Neutron Zoom", bindingK, zoomKey::get,
                binding -> seen.add("zoom rebound " + zoomKey.getAndSet(binding) + " to " + binding), () -> seen.add("zoom")));
        AutoCloseable emote = game.onClient(() -> input.register("Neutron Emote", bindingL, () -> bindingL,
                binding -> seen.add("emote rebound"), () -> seen.add("emote")));
        try {
            assertTrue(KeyMapping.ALL.keySet().containsAll(List.of("Neutron Zoom", "Neutron Emote")));
            tap(game, keyK);
            tap(game, keyL);
            KeyBindsScreen screen = controls(game);
            var rows = screen.keyBindsList.children().stream().filter(KeyBindsList.KeyEntry.class::isInstance)
                    .map(KeyBindsList.KeyEntry.class::cast).toList();
            assertEquals(List.of("Neutron Emote", "Neutron Zoom"),
                    rows.subList(rows.size() - 2, rows.size()).stream().map(row -> row.name.getString()).toList());
            game.onClient(() -> {
                rows.get(rows.size() - 1).changeButton.onPress();
                return null;
            });
            tap(game, keyO);
            playing(game);
            tap(game, keyO);
            tap(game, keyK);
            controls(game);
            zoom.close();
            assertNull(game.onClient(game.minecraft.gui::screen), "the Controls screen listing it stayed open");
            assertFalse(KeyMapping.ALL.containsKey("Neutron Zoom"));
            playing(game);
            tap(game, keyO);
        } finally {
            zoom.close();
            emote.close();
        }
        assertFalse(KeyMapping.ALL.containsKey("Neutron Emote"));
        tap(game, keyL);
        assertEquals(List.of("zoom", "emote", "zoom rebound 37 to 24", "zoom"), seen);
    }

    @Test
    void rawInputSetsTheGamesOptionWhichReachesTheWindow() throws Exception {
        StandInGame game = StandInGame.get();
        RawInputAccess raw = game.port(RawInputAccess.class);
        raw.setEnabled(true);
        assertTrue(game.onClient(() -> game.minecraft.getWindow().isRawMouseInput()));
        assertTrue(game.minecraft.options.rawMouseInput().get());
        raw.setEnabled(false);
        assertFalse(game.onClient(() -> game.minecraft.getWindow().isRawMouseInput()));
    }

    @Test
    void toggleSprintAndSneakHoldTheKeysTheMovementInputReadsDuringPlayOnly() throws Exception {
        StandInGame game = StandInGame.get();
        ToggleSprintAccess toggle = game.port(ToggleSprintAccess.class);
        LocalPlayer player = playing(game);
        try {
            toggle.hold(true, false);
            assertEquals(List.of(false, true), movementKeys(game, player));
            toggle.hold(false, true);
            assertEquals(List.of(true, false), movementKeys(game, player));
            toggle.hold(true, true);
            game.onClient(() -> {
                game.minecraft.mouseHandler.releaseMouse();
                return null;
            });
            assertEquals(List.of(false, false), movementKeys(game, player), "held with the mouse released");
        } finally {
            toggle.hold(false, false);
            playing(game);
        }
    }

    /** [sneak, sprint] as the player's keyboard input reads them on a tick. */
    private static List<Boolean> movementKeys(StandInGame game, LocalPlayer player) throws Exception {
        return game.onClient(() -> {
            player.input.tick();
            return List.of(player.input.shiftKeyDown, player.input.sprintKeyDown);
        });
    }

    @Test
    void flyBoostMultipliesOnlyTheLocalPlayersFlyingSpeed() throws Exception {
        StandInGame game = StandInGame.get();
        FlyBoostAccess boost = game.port(FlyBoostAccess.class);
        LocalPlayer player = playing(game);
        LocalPlayer other = game.onClient(() -> new LocalPlayer(game.minecraft.level, game.minecraft.getGameProfile()));
        try {
            boost.setBoost(3f);
            float[] speeds = game.onClient(() -> {
                player.getAbilities().flying = true;
                other.getAbilities().flying = true;
                float flying = player.getFlyingSpeed();
                player.setSprinting(true);
                return new float[] {flying, player.getFlyingSpeed(), other.getFlyingSpeed()};
            });
            assertEquals(0.15f, speeds[0], 1e-6f);
            assertEquals(0.3f, speeds[1], 1e-6f);
            assertEquals(0.05f, speeds[2], 1e-6f, "another player is boosted");
        } finally {
            boost.setBoost(1f);
            game.onClient(() -> {
                player.setSprinting(false);
                player.getAbilities().flying = false;
                return null;
            });
        }
    }

    @Test
    void mouseButtonsAndWheelReachTheSessionDuringPlay() throws Exception {
        StandInGame game = StandInGame.get();
        playing(game);
        game.events.clear();
        game.onClient(() -> {
            var mouse = game.minecraft.mouseHandler;
            mouse.onButton(window(game), new MouseButtonInfo(1, 0), 1);
            mouse.onButton(window(game), new MouseButtonInfo(1, 0), 0);
            mouse.onScroll(window(game), 0, 2);
            mouse.onButton(window(game) + 1, new MouseButtonInfo(1, 0), 1);
            game.minecraft.gui.setScreen(new PauseScreen());
            mouse.onButton(window(game), new MouseButtonInfo(1, 0), 1);
            game.minecraft.gui.setScreen(null);
            return null;
        });
        List<String> input = game.events.stream().filter(line -> line.startsWith("pointer") || line.startsWith("scroll"))
                .map(line -> line.substring(0, line.indexOf(" at "))).toList();
        assertEquals(List.of("pointer 1 press", "pointer 1 release", "scroll 2.0"), input);
    }

    @Test
    void cameraLookShowsTheFrontViewWhileHeldAndOrbitsWithTheMouseTakenFromThePlayer() throws Exception {
        StandInGame game = StandInGame.get();
        FrontViewAccess front = game.port(FrontViewAccess.class);
        OrbitCameraAccess orbit = game.port(OrbitCameraAccess.class);
        LocalPlayer player = playing(game);
        List<Float> turns = new CopyOnWriteArrayList<>();
        try {
            game.onClient(() -> {
                player.setYRot(10f);
                player.setXRot(5f);
                front.front(true);
                return null;
            });
            float[] view = camera(game);
            assertEquals(1f, view[0], "front view not detached");
            assertEquals(190f, view[1], 1e-4f);
            assertEquals(-5f, view[2], 1e-4f);
            assertEquals("FIRST_PERSON", game.onClient(() -> game.minecraft.options.getCameraType().name()),
                    "the perspective changed off the render path");
            game.onClient(() -> {
                front.front(false);
                return null;
            });
            assertEquals(10f, camera(game)[1], 1e-4f);

            assertNotNull(game.onClient(orbit::focusedSession));
            game.onClient(() -> {
                pointAt(game, 100);
                player.setYRot(10f);
                orbit.setOrbit(45f, 20f, false);
                orbit.setTurnHandler((dx, dy) -> turns.addAll(List.of(dx, dy)));
                game.minecraft.mouseHandler.onMove(window(game), 140, 100);
                game.minecraft.mouseHandler.turnPlayer(0);
                return null;
            });
            assertNull(orbit.availableSession(), "an orbit holds the session");
            view = camera(game);
            assertEquals(45f, view[1], 1e-4f);
            assertEquals(20f, view[2], 1e-4f);
            assertEquals(0.15f * 0.5f * 40, turns.get(0), 1e-4f);
            assertEquals(10f, game.onClient(player::getYRot), 1e-4f, "the player turned while orbiting");
        } finally {
            game.onClient(() -> {
                orbit.clearOrbit();
                orbit.setTurnHandler(null);
                front.front(false);
                return null;
            });
        }
    }

    /** Moves the pointer to (x, 100) and lets the player take the turn that made. */
    private static void pointAt(StandInGame game, double x) {
        game.minecraft.mouseHandler.onMove(window(game), x, 100);
        game.minecraft.mouseHandler.turnPlayer(0);
    }

    /** [detached 1 or 0, yaw, pitch] of the camera after a frame's update. */
    private static float[] camera(StandInGame game) throws Exception {
        return game.onClient(() -> {
            game.minecraft.gameRenderer.update(DeltaTracker.ONE);
            var camera = game.minecraft.gameRenderer.mainCamera();
            return new float[] {camera.isDetached() ? 1f : 0f, camera.yRot(), camera.xRot()};
        });
    }

    @Test
    void zoomScalesTheFieldOfViewAndMouseAndTakesTheWheelWhileTheWorldFovPolicyUndoesTheModifier()
            throws Exception {
        StandInGame game = StandInGame.get();
        CameraZoomAccess zoom = game.port(CameraZoomAccess.class);
        WorldFovAccess fov = game.port(WorldFovAccess.class);
        LocalPlayer player = playing(game);
        try {
            assertEquals(player, zoom.inputContext());
            game.onClient(() -> {
                pointAt(game, 100);
                return null;
            });
            zoom.setPolicy(new CameraZoomAccess.Policy() {
                @Override public double worldDegrees(double degrees, long frame, long nanos) {
                    return degrees / 4;
                }
                @Override public double sensitivity(double delta) {
                    return delta / 4;
                }
                @Override public boolean consumeVertical(double amount) {
                    return true;
                }
                @Override public void reset() { }
            });
            double[] zoomed = game.onClient(() -> {
                var mouse = game.minecraft.mouseHandler;
                double scrolled = mouse.scrolled();
                mouse.onScroll(window(game), 0, 1);
                player.setYRot(0f);
                pointAt(game, 180);
                game.minecraft.gameRenderer.update(DeltaTracker.ONE);
                return new double[] {game.minecraft.gameRenderer.mainCamera().getFov(),
                        mouse.scrolled() - scrolled, player.getYRot()};
            });
            assertEquals(17.5, zoomed[0], 1e-4);
            assertEquals(0.0, zoomed[1], "the game saw the wheel zoom took");
            assertEquals(80 * 0.5 / 4 * 0.15, zoomed[2], 1e-4);
            game.onClient(() -> {
                player.startUsingItem(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS, 1));
                return null;
            });
            assertNull(zoom.inputContext(), "zoom offered while scoping");

            zoom.setPolicy(null);
            fov.setPolicy((degrees, modifier) -> degrees / modifier);
            double[] unzoomed = game.onClient(() -> {
                player.setFieldOfViewModifier(1.5f);
                game.minecraft.gameRenderer.tick();
                game.minecraft.gameRenderer.update(DeltaTracker.ONE);
                double withPolicy = game.minecraft.gameRenderer.mainCamera().getFov();
                fov.setPolicy(null);
                game.minecraft.gameRenderer.update(DeltaTracker.ONE);
                return new double[] {withPolicy, game.minecraft.gameRenderer.mainCamera().getFov()};
            });
            assertEquals(70.0, unzoomed[0], 1e-4);
            assertEquals(105.0, unzoomed[1], 1e-4);
        } finally {
            zoom.setPolicy(null);
            fov.setPolicy(null);
            game.onClient(() -> {
                player.stopUsingItem();
                player.setFieldOfViewModifier(1f);
                game.minecraft.gameRenderer.tick();
                return null;
            });
        }
    }

    @Test
    void guiScaleAppliesTheHudScaleAndTheScreenScaleAsScreensOpenAndClose() throws Exception {
        StandInGame game = StandInGame.get();
        G2mGuiScale scale = game.port(G2mGuiScale.class);
        playing(game);
        var window = game.minecraft.getWindow();
        try {
            scale.setScales(1, 2);
            assertEquals(1, (int) game.onClient(window::getGuiScale));
            assertEquals(2, (int) game.onClient(() -> {
                game.minecraft.gui.setScreen(new PauseScreen());
                return window.getGuiScale();
            }));
            assertEquals(1, (int) game.onClient(() -> {
                game.minecraft.gui.setScreen(null);
                return window.getGuiScale();
            }));
            scale.setScales(0, 0);
            assertEquals(2, (int) game.onClient(window::getGuiScale), "the game's scale not restored");
        } finally {
            scale.setScales(0, 0);
            playing(game);
        }
    }

    @Test
    void damageTiltScalesTheHurtCameraTilt() throws Exception {
        StandInGame game = StandInGame.get();
        DamageTiltAccess tilt = game.port(DamageTiltAccess.class);
        LocalPlayer player = playing(game);
        try {
            assertEquals(-12.6, tiltDegrees(game, player), 1e-3);
            tilt.setStrength(0.5f);
            assertEquals(-6.3, tiltDegrees(game, player), 1e-3);
            tilt.setStrength(0f);
            assertEquals(0.0, tiltDegrees(game, player), 1e-3);
        } finally {
            tilt.setStrength(1f);
            game.onClient(() -> player.hurtTime = 0);
        }
    }

    /** The roll of the view rendered while the player is hurt (hurt time 10 of 10, a tick ago). */
    private static double tiltDegrees(StandInGame game, LocalPlayer player) throws Exception {
        return game.onClient(() -> {
            player.hurtTime = 10;
            game.minecraft.gameRenderer.render(DeltaTracker.ONE, true);
            Quaternionf rotation = game.minecraft.gameRenderer.viewRotation().getNormalizedRotation(new Quaternionf());
            return Math.toDegrees(2 * Math.atan2(rotation.z, rotation.w));
        });
    }
}
