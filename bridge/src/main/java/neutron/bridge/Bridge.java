/*
 * The anchor of the bridge package and the 1.8.9 hook target. The adapters find this class in the
 * game's class loader and define their relay classes beside it; on 1.8.9 the hooks that the core
 * inserts into game code call the static entry points below, or the methods of handler directly.
 * handler is the running core's Handler, set by the core once its hooks are installed and cleared
 * when it stops; while it is null every entry point does nothing and returns the game's own
 * value. The entry points hand any failure of the handler to its onHookError, so a failing hook
 * never escapes into the game loop. Only JDK types appear here, because this class is loaded once
 * per game process and must fit every core that attaches later.
 */
package neutron.bridge;

import java.io.File;
import java.net.InetAddress;
import java.nio.FloatBuffer;
import java.util.List;

/** Anchor of the bridge package; 1.8.9 hooks reach the running core through handler. */
public final class Bridge {

    /** The running core, or null while none is attached; read by hooks on any thread. */
    public static volatile Handler handler;

    private Bridge() {
    }

    /** Whether the running core consumes a click on a replay menu button; false without one. */
    public static boolean replayMenuClick(Object button) {
        Handler current = handler;
        if (current == null) return false;
        try {
            return current.replayMenuClick(button);
        } catch (Throwable error) {
            current.onHookError(error);
            return false;
        }
    }

    /** One client tick. */
    public static void tick() {
        Handler current = handler;
        if (current == null) return;
        try {
            current.onTick();
        } catch (Throwable error) {
            current.onHookError(error);
        }
    }

    /** The HUD pass of one frame. */
    public static void renderHud(float partialTicks) {
        Handler current = handler;
        if (current == null) return;
        try {
            current.renderHud(partialTicks);
        } catch (Throwable error) {
            current.onHookError(error);
        }
    }

    /**
     * One input event taken from the game's event queue: a mouse event when mouse is true,
     * otherwise a keyboard event. The handler reads the event itself.
     */
    public static void keyboardEvent(boolean mouse) {
        Handler current = handler;
        if (current == null) return;
        try {
            if (mouse) current.onMouseEvent();
            else current.onKeyboardEvent();
        } catch (Throwable error) {
            current.onHookError(error);
        }
    }

    /**
     * What a 1.8.9 core answers to its game hooks. Methods that take the game's value (vanilla...,
     * original, the first argument of a filter) return it, changed or not; boolean "hide", "skip"
     * and "draw" methods return true when the core has taken over that step.
     */
    public interface Handler {
        // Hand debug view
        void handDebug(int stage, Object renderer, float partialTicks, int pass);
        void handDebugFov(float degrees);

        // Block and texture visuals, particle admission, graphics options before save
        int visualLight(int original, Object position);
        List<?> visualFaces(List<?> original, Object state, Object access, Object position, Object random);
        Object visualColor(Object state, Object toast, boolean background);
        void visualAtlas(Object texture, Object stitcher);
        boolean visualAnimate(Object sprite);
        boolean visualAdmit(Object particle);
        void visualBeforeSave();

        // Replay screens
        void replayScreenDraw(Object sourceScreen, int mouseX, int mouseY, int width, int height, float partialTicks);
        void replayScreenMouseClicked(Object sourceScreen, int mouseX, int mouseY, int button);
        void replayScreenMouseReleased(Object sourceScreen, int mouseX, int mouseY, int button);
        void replayScreenMouseInput(Object sourceScreen, int displayWidth, int displayHeight);
        void replayScreenKeyTyped(Object sourceScreen, char typedCharacter, int keyCode);
        void replayScreenClosed(Object sourceScreen);
        boolean skipReplayWorldTick(Object worldClient);

        // Themed title and splash screens, multiplayer button
        boolean themeTitle(Object screen, int mouseX, int mouseY, float partialTicks);
        boolean themeClick(Object screen, int mouseX, int mouseY, int button);
        void themeSplash(Object screen, int mouseX, int mouseY, String status, float progress);
        boolean multiplayerSettingsClick(Object screen, Object button);

        // Replay menu, viewer HUD, frames and packets
        boolean replayMenuClick(Object button);
        boolean replayViewerHideHud();
        void replayFrame(Object createdContext, Object generation);
        void replayLocalPacket(Object netManager, Object packet);

        // Lifecycle, input and HUD
        void saveBeforeQuit();
        void onTick();
        void onMouseEvent();
        void onKeyboardEvent();
        void renderHud(float partialTicks);
        boolean crosshair(boolean vanilla);

        // Action bar, titles, F3 screen, screenshots
        String actionBarText(Object font, String text, int x, int y, int color);
        String titleText(Object font, String text, float x, float y, int color, boolean shadow, boolean subtitle);
        List<String> f3LeftLines(List<String> lines);
        List<String> f3RightLines(List<String> lines);
        int f3Background(int color);
        String f3Text(Object font, String text, int x, int y, int color);
        File screenshotDirectory(File vanillaDirectory);
        void screenshotWritten(Object file);
        boolean screenshotToast(Object component);

        // Chat
        int chatBackground(int color);
        String chatText(Object font, String text, float x, float y, int color);
        float chatOrigin(float y, Object chatComponent);
        Object chatView(Object lines);
        float chatScale(float scale, Object chatComponent);
        void chatLineAdded(Object chatComponent, boolean clearOldEquivalent);
        void chatPrinted(Object printed, int serialId);
        void autoTextActionsChat(Object printed);
        void chatCleared(Object chatComponent);
        void chatDeleted(Object chatComponent, int id);
        void chatReset(Object chatComponent);
        void chatScrolled(Object chatComponent, int amount);

        // Nick hider, chat filters, tooltips, scoreboard, boss bar
        String nickHiderText(String text);
        Object nickHiderSkin(Object remote, Object profile);
        String nickHiderSkinType(String model, Object profile);
        boolean hideHypixelChat(Object component, Object type);
        boolean drawItemTooltip(Object itemModel, List<String> lines, int x, int y, Object font, Object item);
        void tooltipMouseInput(Object screen);
        int tooltipCreativeWheel(int scrollY, Object screen);
        boolean hideSkyblockChat(Object component, int id);
        boolean replaceScoreboard(Object manager);
        boolean replaceBossbar();

        // Tab list
        String hypixelStatsTabName(String name, Object info);
        boolean drawNumericTabPing(int width, int x, int y, Object info);
        int tabPingWidth(int width, List<?> players);
        Object tabHeader(Object component);
        Object tabFooter(Object component);
        int tabBackground(int color);
        boolean tabHeads(boolean visible);
        boolean renderScaledTab(Object hud, int width, Object objective, Object scoreboard);

        // World overlays, menu styling, GUI scale
        boolean removeMarkerAtTarget();
        void renderWorld(float partialTicks);
        boolean styleMenu(Object renderer, int kind, int x, int y, int width, int height, int hoverProgress, String label);
        Runnable beginGuiScaleDraw(Object gui, boolean screen);
        int guiScale(int scale);
        Object guiScaleMouseResolution(Object resolution, boolean scaled);
        int[] guiScaleMenuDimensions(Object screen);
        void worldEditPayload(Object netHandler, Object packet);

        // HUD pass, FOV, raw mouse, sensitivity, overlays, camera
        void beforeHud();
        float fieldOfView(float defaultFov, boolean useFov);
        void samplePlayerFov(float fov, Object entity);
        float worldFov(float vanillaFov, float partialTicks);
        void rawMouse(Object entity);
        void rawMouseGrab();
        void rawControlsInit(Object guiControls);
        void rawControlsClick(Object button);
        int mouseWheel(int wheel);
        float mouseSensitivity(float sensitivity);
        boolean hidePumpkinOverlay();
        boolean hidePortalOverlay();
        boolean hideWaterOverlay();
        boolean hideInBlockOverlay();
        float fireOverlayY(float vanillaY);
        float fireOverlayAlpha(float vanillaAlpha);
        boolean skipHurtCamera();

        // Minimap, sky, held item and old animations
        void minimapDirty(int minX, int minY, int maxX, int maxY);
        float celestialAngle(float vanillaAngle, Object worldClient);
        double skyHorizon(double vanillaHeight, Object worldClient);
        float cameraEyeHeight(float vanillaHeight);
        float itemSwing(float vanillaSwing, Object entity, float partialTicks);
        void rodPose(Object renderPlayer);
        void heldItemOffset();
        void heldItemPose();
        void heldMapPose();
        void restoreHeldMapPose();
        boolean oldBowPose(Object entityPlayer, float partialTicks);
        boolean oldFoodPose(Object entityPlayer, float partialTicks);

        // Hit colour, sound, particles, combat, knockback, connections
        boolean armorTint(boolean drawArmor);
        FloatBuffer hitColor(FloatBuffer vanillaColor, boolean heartFlash);
        float soundVolume(float volume, Object minecraft, Object sound, Object category);
        boolean skipParticle(Object entityFx);
        void copyParticle(Object original, Object copyTo, int id, double prevX, double prevY, double prevZ, double deltaX, double deltaY, double deltaZ, int[] args);
        float particleScale(float scale);
        void particleStyle(Object entityFx, boolean enabled);
        boolean particleCritical(boolean vanillaCritical, Object entity);
        float particleEnchantCritical(float vanillaRating, Object entity);
        int particlePotionColor(int vanillaColor, Object entity);
        void meleeAttack(Object source, Object target);
        void soundPlayed(Object sound);
        void knockbackHurt(Object entityLivingBase);
        void knockbackMotionBefore(Object entity);
        void knockbackMotionAfter(Object entity);
        void rewindInboundPacket(Object networkManager, Object ownedPacket);
        boolean bypassBlockedServers();
        void remoteConnecting(Object key, InetAddress address);
        void remoteChannel(Object key, Object channelFutureListener);

        // Text field, item cooldown, block overlay, freelook and snaplook
        void textFieldPreview(Object textField);
        void cooldownItemUse(Object entity, Object stack);
        boolean drawBlockOverlay(Object renderer, Object entityPlayer, int animation, float partialTicks);
        void snaplookFrameEnd();
        void snaplookScreenChanged();
        void freelookFrame(boolean windowActive);
        boolean freelookTurn(Object entity, float dx, float dy);
        float freelookYaw(float vanillaYaw);
        float freelookPitch(float vanillaPitch);
        int freelookPerspective(int vanillaMode);

        // Dropped items, mob size, skin layers, emotes, cosmetics, inventory, fog
        void droppedItemPose(int count, Object itemModel, double x, double y, double z, float partialTicks, Object random);
        void applyMobSize(Object entity);
        boolean drawSkinLayer(Object remotePlayer, Object mainModel, Object renderer, float partialTicks, int layer);
        void emotePose(Object playerModel, Object entity) throws ReflectiveOperationException;
        void cosmeticLayers(Object renderer, Object player, float partialTicks);
        boolean hideCosmeticCape(Object player);
        void cosmeticHand(float partialTicks);
        void reloadSkinLayers();
        boolean drawDroppedItemSprite(Object model, double x, double y, double z, float partialTicks, Object random);
        boolean hideContainerBackground(Object screen);
        void updateInventoryLayout(Object screen);
        Runnable beginInventoryTooltip(Object screen, int[] mouseScreenCoords);
        void setupFog(Object entityRenderer, float partialTicks);
        void updateFogColor(Object entityRenderer, float partialTicks);
        void restoreFog();

        // Enchantment glint
        boolean potionGlint(boolean vanillaResult, Object itemStack);
        boolean hideGlint();
        int itemGlintColor(int vanillaColor);
        void applyArmorGlintColor();
        void restoreArmorGlintColor();
        float glintScale(float vanillaScale);
        long itemGlintTime(long vanillaMilliseconds);
        float armorGlintSpeed(float vanillaSpeed);

        // Badges, tier tags, health, nametags
        int badgeTabWidth(String visibleName, int vanillaWidth, Object playerInfo);
        int badgeTabX(int rowWidth, int contentWidth, Object playerInfo, String visibleName);
        void drawHeadBadge(int x, int y, Object playerInfo, String visibleName);
        String tierTaggerNametag(String text, Object entity);
        String tierTaggerTab(String text, Object playerInfo);
        void healthMetadata(Object entity, List<?> items);
        void unnamedHealth(Object renderer, Object entity, double x, double y, double z);
        boolean nametagVisible(boolean visible, Object entity);
        boolean hideNametag();
        void applyNametagScale();
        float nametagScale(float vanillaScale);
        float nametagAlpha(float vanillaAlpha);
        String nametagText(Object font, String text, int x, int y, int color, Object entity);

        // Click GUI screen and resource-pack search
        void captureScreen(Object screen, int mouseX, int mouseY, float partialTicks);
        void drawScreen(Object screen, int mouseX, int mouseY, int displayWidth, int displayHeight, float partialTicks);
        void mouseClicked(Object screen, int mouseX, int mouseY, int mouseButton);
        void mouseReleased(Object screen, int mouseX, int mouseY, int state);
        void mouseInput(Object screen, int displayWidth, int displayHeight);
        void keyTyped(Object screen, char typedChar, int keyCode);
        void screenClosed(Object screen);
        List<?> availablePacks(List<?> packs, Object screen);
        void drawPackSearch(Object gui);
        boolean clickPackSearch(Object gui, int mouseX, int mouseY, int mouseButton);
        boolean typePackSearch(Object gui, char typedChar, int keyCode);

        // Hook failures, weather
        void onHookError(Throwable error);
        float weatherStrength(float vanillaStrength, boolean rain);
        boolean precipitationAllowed(boolean vanillaAllowed);
        float precipitationTemperature(float temperature);
        float precipitationTint(float vanillaScale, int precipitationHeight);
    }
}
