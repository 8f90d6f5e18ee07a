/*
 * Runs the 1.8.9 stand-in game in child JVMs with the start's agent (the boot jar, whose manifest
 * Class-Path reaches the 1.8.9 core's jar), once with its full script and once with its panic
 * script, side by side, and checks their output: the start itself (release and namespace,
 * LegacyCore started once the stand-in made its HUD, with a real Instrumentation, the agent's
 * settings path and companion session, every hook site attached, a clean stop), then one test a
 * job of the core, each reading the lines README "Start / 1.8.9" names for it. The stand-in runs
 * from its compiled classes and the jars it ships (LWJGL, its util classes, Netty), since its own
 * jar is only packaged after this test; its files go to a temporary home. Both runs reach the
 * Hypixel API through a stand-in of its player endpoint that this JVM serves, with Alex's record.
 */
package neutron.adapter.legacy189;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Script;
import neutron.standin.hypixel.PlayerEndpoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyStartTest {
    @TempDir
    static Path dir;
    private static String out;
    private static String panic;

    @BeforeAll
    static void runTheStandIn() throws Exception {
        Path agent = Path.of(System.getProperty("neutron.agent"));
        assertTrue(Files.isRegularFile(agent), "boot jar missing: " + agent);
        try (PlayerEndpoint api = PlayerEndpoint.start(0, Script.KEY, Map.of(new GameProfile("Alex").getId(), 2500000L))) {
            Process full = start(agent, dir.resolve("full"), "full", api);
            Process panicking = start(agent, dir.resolve("panic"), "panic", api);
            out = finish(full, dir.resolve("full"));
            panic = finish(panicking, dir.resolve("panic"));
        }
    }

    /**
     * The full run's home holds what the companion and a skin download leave there: the companion's
     * badge answers (Alex carries one), an account it shares (Alt) and Alex's skin in the skin cache
     * (the stand-in's default one).
     */
    private static Process start(Path agent, Path home, String script, PlayerEndpoint api) throws Exception {
        Files.createDirectories(home.resolve(".minecraft/assets/skins"));
        if (script.equals("full")) {
            Files.createDirectories(home.resolve("session"));
            Files.writeString(home.resolve("session/badges.properties"), new GameProfile("Alex").getId() + "=neutron\n");
            Files.writeString(home.resolve("session/accounts.properties"), "account.0.name=Alt\n");
            try (InputStream skin = Minecraft.class.getResourceAsStream("/assets/minecraft/textures/entity/steve.png")) {
                Files.copy(skin, home.resolve(".minecraft/assets/skins/alex.png"));
            }
        }
        String classPath = String.join(File.pathSeparator, location(net.minecraft.client.Minecraft.class),
                unsealed(location(org.lwjgl.input.Keyboard.class)), location(org.lwjgl.util.glu.Project.class),
                location(io.netty.channel.Channel.class));
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + agent + "=config=" + home.resolve(".neutron/config.properties") + ",session="
                        + home.resolve("session"),
                "-Duser.home=" + home, "-Dstandin.script=" + script, "-Dneutron.hypixelApi=" + api.address(), "-cp",
                classPath, "net.minecraft.client.main.Main")
                .directory(home.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile())
                .start();
    }

    private static String finish(Process game, Path home) throws Exception {
        boolean quit = game.waitFor(240, TimeUnit.SECONDS);
        if (!quit) {
            game.destroyForcibly().waitFor();
        }
        String log = Files.readString(home.resolve("out.txt"));
        assertTrue(quit, "the stand-in did not quit within 240 s\n" + log);
        return log;
    }

    /**
     * A copy of LWJGL's jar without its manifest, which seals its packages: the stand-in's own GL11
     * and Display, found first, join org.lwjgl.opengl (its shaded jar leaves the manifest out too).
     */
    private static String unsealed(String jar) throws Exception {
        Path copy = dir.resolve("lwjgl.jar");
        if (!Files.exists(copy)) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Path.of(jar)));
                 ZipOutputStream to = new ZipOutputStream(Files.newOutputStream(copy))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    if (!entry.getName().equals("META-INF/MANIFEST.MF")) {
                        to.putNextEntry(new ZipEntry(entry.getName()));
                        in.transferTo(to);
                    }
                }
            }
        }
        return copy.toString();
    }

    private static String location(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    }

    /** Asserts that each part is in the full run's output, in this order. */
    private static void inOrder(String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = out.indexOf(part, at);
            assertTrue(found >= 0, "missing, in this order: " + part + "\n" + out);
            at = found + part.length();
        }
    }

    @Test
    void startsLegacyCoreOnTheStandIn() {
        assertTrue(out.contains("[neutron] game net.minecraft.client.Minecraft: release 1.8.9, loader vanilla,"
                + " namespace mcp"), out);
        assertTrue(Files.isRegularFile(dir.resolve("full/session/hello")), out);
        inOrder("[Neutron] detected flavor=vanilla (net.minecraft.client.Minecraft), mappings=mcp",
                "[Neutron] hooks installed\n", "[Neutron] injected, hud=net.minecraft.client.gui.GuiIngame",
                "[neutron] 1.8.9 core started", "via GuiIngame.renderGameOverlay > Bridge.renderHud"
                        + " > LegacyCore$Session.renderHud",
                "[Neutron] stopped", "[neutron] 1.8.9 core stopped");
        assertFalse(out.contains("failed") || out.contains("stop unfinished") || out.contains("unavailable for")
                || out.contains("is not on the screen"), out);
    }

    @Test
    void job01TickBuildsTheUiAndEndsTheRecording() {
        inOrder("[gl] screen NeutronScreen: ", "\"CPS\"@", "\"On\"@", "[Neutron] replay: recording closed after");
    }

    @Test
    void job02KeysPressedInTheWorldReachTheModules() {
        inOrder("[stand-in] pumpkin overlay: drawn", "[stand-in] pumpkin overlay: not drawn",
                "[stand-in] screen opened: neutron.generated.NeutronScreen via Minecraft.runTick > Bridge.tick"
                        + " > LegacyCore$Session.onTick > NeutronUi.onKeyPressed",
                "[stand-in] pumpkin overlay: drawn");
    }

    @Test
    void job03PanicKeysOnAScreenDetachTheCore() {
        int panicked = panic.indexOf("[Neutron] panic: Shift+Esc pressed, uninjecting\n"
                + "[Neutron] Saved settings before panic detach:");
        String menu = "net.minecraft.client.gui.GuiIngameMenu";
        assertTrue(panic.lastIndexOf("screen opened: " + menu, panicked) >= 0
                && panic.indexOf("screen closed: " + menu, panicked) > 0
                && panic.indexOf("[neutron] 1.8.9 core stopped") < panic.indexOf("[stand-in] quitting"), panic);
    }

    @Test
    void job04MenuKeyAtTheTitleOpensTheAccountMenu() {
        inOrder("[stand-in] screen opened: neutron.generated.NeutronScreen via Minecraft.runTick > Bridge.tick"
                + " > LegacyCore$Session.onTick > GameAccessImpl.openClickGui", "\"Hud\"@264,221 \"Alt\"@344,131\n",
                "[gl] screen GuiOptions:");
    }

    @Test
    void job05SettingsAreSavedAndTheGammaRestoredBeforeTheOptions() {
        inOrder("[stand-in] gamma: 1.00", "[Neutron] Saved settings before quit:",
                "[stand-in] options saved: gamma 0.30, smooth camera false via GuiMainMenu.mouseClicked");
        assertTrue(panic.indexOf("[stand-in] options saved: gamma 0.30") > panic.indexOf("[Neutron] stopped"), panic);
    }

    @Test
    void job06HudModulesDraw() {
        inOrder("[gl] hud: ", "\"Combo 0  Reach 0.00  KB 0.00\"@5,17", "\"0 | 0 CPS\"@5,5",
                "[gl] screen NeutronScreen: 1 rects, 0 images, 0 lines; \"HUD editor: drag the elements, Esc ends\"");
    }

    @Test
    void job07ClicksAreCounted() {
        inOrder("[stand-in] attack: Steve hit Zombie", "\"1 | 0 CPS\"@", "\"0 | 1 CPS\"@");
    }

    @Test
    void job08ClickGuiTakesClicksWheelKeysAndDrags() {
        inOrder("\"Freelook\"@344,243 \"Off\"", "\"Freelook\"@344,243 \"On\"", "\"Tooltips\"@344,131",
                "\"  Nick\"@344,271 \"You\"", "\"  Nick\"@344,271 \"Ghost\"", "\"0 | 0 CPS\"@301,201");
        assertTrue(out.contains("[stand-in] screen closed: neutron.generated.NeutronScreen via"
                + " GuiScreen.handleKeyboardInput > NeutronScreen.keyTyped > LegacyCore$Session.keyTyped"), out);
    }

    @Test
    void job09TitleMenuIsThemedAndItsClicksPressTheGameButtons() {
        inOrder("[gl] screen GuiMainMenu: 12 rects, 0 images, 0 lines; \"NEUTRON\"@",
                "[stand-in] title menu button 0 \"Options...\" pressed via GuiMainMenu.mouseClicked"
                        + " > LegacyCore$Session.themeClick");
    }

    @Test
    void job10LoadingScreensAreThemed() {
        inOrder("[gl] screen GuiConnecting: 5 rects, 0 images, 0 lines; \"Logging in...\"@389,191 \"NEUTRON\"@370,183"
                + " \"Logging in...\"@", "[gl] loading screen: ", "\"NEUTRON\"@");
    }

    @Test
    void job11ServerListGetsTheConnectionsButton() {
        inOrder("[gl] screen GuiMultiplayer: ", "\"Proxy\"@811,10", "server list button 1 \"Join Server\" pressed");
        assertFalse(out.contains("server list button 20037"), out);
    }

    @Test
    void job12GameButtonsAndBackdropsAreRestyled() {
        inOrder("[gl] screen GuiOptions: 5 rects, 0 images, 0 lines; \"Controls...\"");
    }

    @Test
    void job13GuiScaleAppliesToHudAndScreensFromTheStartToTheStop() {
        inOrder("[Neutron] hooks installed\n", "[stand-in] screen size: GuiMainMenu 854x480\n",
                "[stand-in] screen opened: neutron.generated.NeutronScreen", "[stand-in] screen size: GuiOptions 854x480",
                "[stand-in] hud size: 854x480", "[Neutron] Saved settings before quit:",
                "[stand-in] screen size: GuiMainMenu 427x240\n", "[Neutron] stopped");
    }

    @Test
    void job14HudElementsAreHiddenOrKept() {
        inOrder("[stand-in] crosshair: drawn", "[stand-in] boss bar: not drawn", "[stand-in] scoreboard: not drawn",
                "\"You are in the lobby\"@", "[stand-in] debug left:");
        assertFalse(out.contains("crosshair: not drawn") || out.contains("to the stand-in server"), out);
    }

    @Test
    void job15DebugScreenIsCompactAndRounded() {
        inOrder("[stand-in] debug left: Minecraft 1.8.9 / XYZ: 0.50000", "\"XYZ: 0.5 / 64.0 / 0.5\"@2,11");
    }

    @Test
    void job16ScreenshotsAndTheSharedScreen() {
        inOrder("[gl] screen GuiInventory: 74 rects, 0 images, 0 lines; 854x480 pixels read",
                "[stand-in] screenshot: saved in " + dir.resolve("full").resolve("shots"));
        assertFalse(out.contains("chat printed: Saved screenshot"), out);
    }

    @Test
    void job17ChatIsFilteredStampedStackedAndAnswered() {
        inOrder("[stand-in] chat printed: Welcome, Steve [", "[stand-in] chat lines drawn: 1 of 2 at scale 0.75",
                "[stand-in] chat printed: <Steve> hello [", "[stand-in] chat printed: <Steve> hi there [");
        assertFalse(out.contains("chat printed: Alex joined") || out.contains("chat printed: Your Implosion"), out);
    }

    @Test
    void job18NickHiderRenamesAndReskinsThePlayer() {
        inOrder("\"<You> hello [", "[stand-in] skin of Steve: minecraft:textures/entity/steve.png, default model");
    }

    @Test
    void job19TooltipsAreFlatAndScrollWithShift() {
        inOrder("tooltip of Diamond Sword", "\"Diamond Sword\"@367,237", "\" = 5\"@450,164\n",
                "[gl] screen GuiContainerCreative: 40 rects, 0 images, 0 lines; \"Diamond Sword\"@367,247");
    }

    @Test
    void job20TabListShowsPingsBadgesTiersAndHypixelLevels() {
        inOrder("[stand-in] tab list: Steve, [MVP+] Alex \u00a76[42] \u00a77[HT3]; column 167, heads hidden, header hidden",
                "\"You\"@370,9 \"N\"@362,8 \"35\"@488,9 \"[MVP+] Alex [42] [HT3]\"@370,16 \"N\"@362,15 \"180\"@");
    }

    @Test
    void job21NametagsShowHealthAndTiers() {
        inOrder("[stand-in] name tag of Alex: \"Alex \u00a7c20.0\u2764 \u00a77[HT3]\" at (-2.0, 0.8, -4.0) scale 0.04,"
                + " background alpha 0.60", "[stand-in] name tag of Zombie: \"\u00a7c15.0\u2764\"",
                "[stand-in] name tag of Zombie: \"\u00a7c10.0\u2764\"");
    }

    @Test
    void job22RecordingPlaysBackInTheViewer() {
        inOrder("[Neutron] replay: recording closed after", ".nrp  0:00 / 0:", "(Esc stops)",
                "[stand-in] joined the server as entity 1 via EntityRenderer.updateCameraAndRender"
                        + " > LegacyCore$Session.replayFrame", "[stand-in] world time: held",
                "GameAccessImpl$ReplayBridge.stop > Playback.stop");
    }

    @Test
    void job23WaypointsWorldEditBoxAndMinimap() {
        inOrder("[gl] world: 3 rects, 672 images, 14 lines", "64x64 image uploaded",
                "[stand-in] blocks redrawn: 4 63 4", "[gl] world: 3 rects, 672 images, 13 lines", "64x64 image uploaded",
                "672 images, 12 lines");
    }

    @Test
    void job24FovZoomCameraAndFreelook() {
        inOrder("[stand-in] camera: yaw 0.0 pitch 0.0, eyes 1.73 up", "[stand-in] hand fov: 100.0",
                "[stand-in] world fov: 99.0", "[stand-in] hurt camera: steady", "[stand-in] world fov: 24.8",
                "[stand-in] world fov: 22.0", "[stand-in] camera: yaw 30.0 pitch -7.5, eyes 1.73 up, third person"
                        + " (player faces 0.0 0.0)");
    }

    @Test
    void job25RawInputButtonOnTheControlsScreen() {
        inOrder("\"Raw input: Off\"@22,10", "[stand-in] controls button 20050 \"Raw input: On\" pressed");
    }

    @Test
    void job26OverlaysAreHiddenOrLowered() {
        inOrder("[stand-in] fire overlay: at height -0.30, alpha 0.90", "[stand-in] fire overlay: at height -0.80,"
                + " alpha 0.45", "[stand-in] water overlay: not drawn", "[stand-in] pumpkin overlay: not drawn");
    }

    @Test
    void job27SkyTimeWeatherAndFog() {
        inOrder("[stand-in] fog colour: 0.20 0.40 0.60", "[stand-in] fog: off",
                "[stand-in] sky: colour (1.00, 0.50, 0.00), sun angle 0.000, horizon -1000000.0",
                "[stand-in] precipitation: snow, strength 1.00, alpha 0.25");
    }

    @Test
    void job28OldAnimationsPoseHeldAndDroppedItems() {
        inOrder("[stand-in] dropped Diamond Sword: 1 drawn", "scale 2.00",
                "[stand-in] held item: Diamond Sword held, glinting at (0.5, -0.5, -0.7) scale 0.60",
                "[stand-in] held item: Diamond Sword blocking", "[stand-in] held item: Bow drawn",
                "[stand-in] held item: Apple eaten", "[stand-in] held item: Map map at (0.0, -0.3, -0.6) scale 0.38");
    }

    @Test
    void job29HurtTintColoursArmour() {
        inOrder("[stand-in] hurt: Zombie", "tinted armour (0.00 1.00 0.00 0.50)");
    }

    @Test
    void job30GlintColourScaleAndPotions() {
        inOrder("[stand-in] armour glint on Alex: colour 0.00 0.76 0.00", "[stand-in] item glint: colour #FF00FF00,"
                + " scale 16.0", "[stand-in] held item: Potion of Swiftness held at");
        assertFalse(out.contains("Potion of Swiftness held, glinting"), out);
    }

    @Test
    void job31ParticlesAreTintedScaledFilteredAndCritical() {
        inOrder("[stand-in] potion swirls around Steve: none", "[stand-in] particles drawn: [crit size 0.20 colour"
                + " 1.00 0.00 0.00]");
        assertFalse(out.contains("block_crack"), out);
    }

    @Test
    void job32BlockLightFacesAtlasAndAnimations() {
        inOrder("[stand-in] block atlas: 32 wide, 4 mipmap levels", "[stand-in] block atlas: 32 wide, 0 mipmap levels",
                "[stand-in] block grass: 4 quads, sky light 15, block light 15", "[stand-in] block tallgrass: 0 quads",
                "[stand-in] animated textures: still");
    }

    @Test
    void job33CombatAndSounds() {
        inOrder("[stand-in] sound: minecraft:gui.button.press at volume 0.13", "\"Combo 1  Reach 3.37  KB 0.00\"",
                "[stand-in] hurt: Steve", "\"Combo 0  Reach 3.37  KB 0.50\"");
    }

    @Test
    void job34BlockedServerIsJoinedAnyway() {
        inOrder("[stand-in] connection: open to localhost:25565", "[stand-in] joined the server as entity 1");
    }

    @Test
    void job35SkinLayersWaveAndMobSize() {
        inOrder("[stand-in] Alex: drawn scale 1.00", "right arm down, 0 of 6 skin layers flat, 672 quads drawn",
                "[stand-in] Zombie: drawn scale 1.50", "[gl] hand: 0 rects, 96 images, 0 lines;",
                "[stand-in] Steve: drawn scale 1.00", "right arm raised, 0 of 6 skin layers flat, 672 quads drawn");
    }

    @Test
    void job36InventoryStaysCentredWithoutBackdropAndFieldsCalculate() {
        inOrder("[stand-in] container: GuiInventory at 339,157, no backdrop", "\"2+3_\"@426,164 \" = 5\"@450,164");
    }

    @Test
    void job37ResourcePacksAreSearched() {
        inOrder("[stand-in] packs listed: [Faithful 32x, Red Stone Pack, Default Edit]", "\"Search packs\"@226,6",
                "[stand-in] packs listed: [Red Stone Pack]", "\"red_\"@226,6");
    }

    @Test
    void job38FirstHookFailureIsReportedAndTheGameGoesOn() {
        String failed = "[Neutron] game hook failed: java.lang.NumberFormatException";
        assertEquals(panic.indexOf(failed), panic.lastIndexOf(failed), panic);
        assertTrue(panic.indexOf(failed) >= 0 && panic.indexOf("[stand-in] plugin message: WECUI, 12 bytes",
                panic.indexOf(failed)) > 0, panic);
    }
}
