/*
 * The per-release services of a 1.20.1 session, which Mc1201Factory finds through its
 * BackendFactory service (Assembly). The constructor builds the GUI renderer and the hook table,
 * then binds every feature adapter the common packages offer for 1.20.1 against the host, one
 * shared MemberBindings and the game; most bind calls append their HookSpec entries to the specs
 * the session installs. The session adds its own replay and WorldEdit hooks and picks the
 * installer, so feature is asked with that installer and maps a requested port interface to a
 * component only when it was bound and the hooks it needs report active. The components draw
 * through the renderer's frames and the session's render backend, handed over by bindDrawing.
 * Wearables draw into the game's buffer source with the renderer's textures; the session takes
 * them through wearables and closes them with its render backend.
 * close clears the listeners and policies the components hold, then closes the renderer.
 */
package neutron.adapter.mc1201.hooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.cosmetics.WearableRuntime;
import neutron.adapter.common.chat.ModernChat;
import neutron.adapter.common.cosmetics.capes.ModernWardrobePreview;
import neutron.adapter.common.events.CameraLook;
import neutron.adapter.common.events.DamageTilt;
import neutron.adapter.common.events.HookSpec;
import neutron.adapter.common.events.InventoryPolicy;
import neutron.adapter.common.events.LegacyHandPoses;
import neutron.adapter.common.events.ModernActionBar;
import neutron.adapter.common.events.ModernBossFeed;
import neutron.adapter.common.events.ModernCalculator;
import neutron.adapter.common.events.ModernConnections;
import neutron.adapter.common.events.ModernDebugRows;
import neutron.adapter.common.events.ModernHypixelChat;
import neutron.adapter.common.events.ModernIncomingChat;
import neutron.adapter.common.events.ModernItemUse;
import neutron.adapter.common.events.ModernKillSounds;
import neutron.adapter.common.events.ModernKnockback;
import neutron.adapter.common.events.ModernMenuStyle;
import neutron.adapter.common.events.ModernNametag;
import neutron.adapter.common.events.ModernNickname;
import neutron.adapter.common.events.ModernReticle;
import neutron.adapter.common.events.ModernScreenOverlays;
import neutron.adapter.common.events.ModernSelection;
import neutron.adapter.common.events.ModernSidebar;
import neutron.adapter.common.events.ModernSubtitles;
import neutron.adapter.common.events.ModernTitles;
import neutron.adapter.common.events.NativeItemRenderer;
import neutron.adapter.common.events.ScreenshotDirectory;
import neutron.adapter.common.events.SoundPlayback;
import neutron.adapter.common.events.ToggleSprint;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.screen.ScreenCallbacks;
import neutron.adapter.common.visual.ModernZoom;
import neutron.adapter.common.world.ModernCombat;
import neutron.adapter.common.world.ModernDebugWorld;
import neutron.adapter.common.world.ModernEntityBoxes;
import neutron.adapter.common.world.ModernLocatorTeammates;
import neutron.adapter.common.world.ModernMarkers;
import neutron.adapter.common.world.ModernMinimapSurface;
import neutron.adapter.common.world.ModernTeamView;
import neutron.adapter.common.world.ModernTntLabels;
import neutron.adapter.common.world.ModernWaila;
import neutron.adapter.common.world.ModernWaypoints;
import neutron.adapter.common.world.ModernWorldOverlay;
import neutron.adapter.mc1201.Mc1201Factory;
import neutron.adapter.mc1201.game.Mc1201Game;
import neutron.adapter.mc1201.render.Mc1201Render;
import neutron.core.portable.features.render.DebugWorldAccess;
import neutron.core.portable.features.s2z.HeightPlane;
import neutron.core.render.TextureStore;
import neutron.core.render.UiSubmission;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;
import neutron.spi.SessionEvents;
import neutron.spi.UnresolvedSymbolException;
import neutron.spi.port.ActionBarAccess;
import neutron.spi.port.BlockSelectionAccess;
import neutron.spi.port.BossFeed;
import neutron.spi.port.CameraZoomAccess;
import neutron.spi.port.ChatAccess;
import neutron.spi.port.CombatFeed;
import neutron.spi.port.CrosshairTargetAccess;
import neutron.spi.port.DamageTiltAccess;
import neutron.spi.port.DebugRowsAccess;
import neutron.spi.port.DisplayChatFilter;
import neutron.spi.port.EntityBoxesAccess;
import neutron.spi.port.FlyBoostAccess;
import neutron.spi.port.G2mKillSounds;
import neutron.spi.port.G2mKnockback;
import neutron.spi.port.HypixelAnnouncements;
import neutron.spi.port.HypixelMessages;
import neutron.spi.port.HypixelSidebar;
import neutron.spi.port.IncomingChat;
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.ItemUseFeed;
import neutron.spi.port.LegacyHandAccess;
import neutron.spi.port.LocatorTeammates;
import neutron.spi.port.MeleeObservation;
import neutron.spi.port.MenuStyleAccess;
import neutron.spi.port.MinimapSurface;
import neutron.spi.port.NametagAccess;
import neutron.spi.port.NicknameAccess;
import neutron.spi.port.PlaytimeAccess;
import neutron.spi.port.ReticleAccess;
import neutron.spi.port.ScreenOverlayAccess;
import neutron.spi.port.ScreenshotAccess;
import neutron.spi.port.ScrollableTooltipAccess;
import neutron.spi.port.ServerConnections;
import neutron.spi.port.SidebarAccess;
import neutron.spi.port.SoundVolumeAccess;
import neutron.spi.port.SubtitleFeed;
import neutron.spi.port.TeamViewAccess;
import neutron.spi.port.TextFieldCalculator;
import neutron.spi.port.TitleStyleAccess;
import neutron.spi.port.TntLabelAccess;
import neutron.spi.port.ToggleSprintAccess;
import neutron.spi.port.WardrobePreview;
import neutron.spi.port.WaypointAccess;
import neutron.spi.port.WorldFovAccess;
import neutron.spi.port.WorldMarkers;
import neutron.spi.port.WorldOverlay;

/**
 * The 1.20.1 Backends. Components whose bind can fail or return nothing are nullable fields, so
 * every read in feature and close checks for null; the eager ones are never null.
 */
public final class Mc1201Backends implements Mc1201Factory.Backends {

    /** The BackendFactory service: builds the backends of one open. */
    public static final class Assembly implements Mc1201Factory.BackendFactory {
        /**
         * Each open builds a fresh set of backends, so no renderer, hook table or component is
         * shared between two sessions; reflective failures reach the factory unchanged.
         */
        @Override
        public Mc1201Factory.Backends open(Host host, NameResolver names, Mc1201Game game, ModernInput input)
                throws ReflectiveOperationException {
            // If construction fails after the renderer exists, the constructor has already closed
            // it, so the caller has nothing to release.
            return new Mc1201Backends(host, names, game, input);
        }
    }

    /**
     * Read by feature, where waypoints also need the game to offer PlaytimeAccess.
     */
    private final Mc1201Game game;
    /**
     * Passed to each ScreenEvents made by screenCallbacks, and its reset is what zoom calls.
     */
    private final ModernInput input;
    /**
     * Owned here: closed last by close, or by the constructor when a later bind throws.
     */
    private final Mc1201Render render;
    /** Owns the hook table and the zoom field, assigned once zoom is bound. */
    private final Mc1201Hooks callbacks;
    /**
     * An unmodifiable copy of the local list the binds appended to, taken as the constructor's
     * last step, so hookSpecs callers see no later changes.
     */
    private final List<HookSpec> specs;
    /**
     * Bound without the spec list, so it adds no hooks and feature offers it whenever it is
     * non-null.
     */
    private final ModernWardrobePreview wardrobe;
    private final WearableRuntime wearables;
    private final ModernLocatorTeammates teammates;
    /**
     * May be null; teamView, the screenshot HUD check, the overlay hook choice and tntLabels are
     * all built around that case.
     */
    private final ModernWaypoints waypoints;
    private final ModernTeamView teamView;
    private final ModernMinimapSurface minimap;
    private final ModernDebugWorld debugWorld;
    private final ModernEntityBoxes boxes;
    /**
     * Serves two ports: InventoryPresentation when available, and ScrollableTooltipAccess through
     * its tooltips view.
     */
    private final InventoryPolicy inventory;
    private final ModernNickname nickname;
    private final ModernNametag nametag;
    private final NativeItemRenderer items;
    private final LegacyHandPoses handPoses;
    private final ModernConnections connections;
    private final ModernCalculator calculator;
    private final SoundPlayback sound;
    /**
     * Even when non-null, its flyBoost may be null, which feature checks before offering
     * FlyBoostAccess.
     */
    private final ToggleSprint toggleSprint;
    private final ModernSelection selection;
    /**
     * One component answers both ChatAccess and DisplayChatFilter.
     */
    private final ModernChat chat;
    private final ModernIncomingChat incomingChat;
    private final ModernActionBar actionBar;
    private final ModernItemUse itemUse;
    private final ModernTitles titles;
    private final ModernBossFeed bossFeed;
    private final ModernDebugRows debugRows;
    private final ModernSubtitles subtitles;
    private final ModernKnockback knockback;
    private final ModernKillSounds killSounds;
    /**
     * Offered as HypixelSidebar with no hook check, but as SidebarAccess only while the
     * scoreboard-sidebar hook is active.
     */
    private final ModernSidebar sidebar;
    private final CameraLook look;
    private final ModernHypixelChat hypixelChat;
    private final ModernCombat combat;
    /**
     * Null when the overlay's symbols do not resolve; markers, tntLabels, boxes, waypoints and the
     * height plane are offered only with a non-null overlay.
     */
    private final ModernWorldOverlay overlay;
    private final ModernWaila waila;
    private final ModernMarkers markers;
    private final ModernTntLabels tntLabels;
    // Built before any binding, so they are never null.
    private final ScreenshotDirectory screenshot = new ScreenshotDirectory();
    /**
     * These five are bound or given hooks inside the constructor, so feature checks only their
     * hook availability.
     */
    private final ModernScreenOverlays overlays = new ModernScreenOverlays();
    private final DamageTilt tilt = new DamageTilt();
    private final ModernReticle reticle = new ModernReticle();
    private final ModernMenuStyle menuStyle = new ModernMenuStyle();
    /** The session's render backend, from bindDrawing; the components draw through it. */
    private RenderBackend drawing;

    /**
     * Components that depend on others (teamView on waypoints, markers and TNT labels on the
     * overlay) come after them. The game's own members the renderer and the hook table need are
     * required; every feature adapter is optional.
     */
    Mc1201Backends(Host host, NameResolver names, Mc1201Game game, ModernInput input)
            throws ReflectiveOperationException {
        // Game and input are stored before anything can throw, since later binds and lambdas read
        // them.
        this.game = game;
        this.input = input;
        // The release id picks the hook variant for the components that add hooks per release:
        // screenshot, items, overlays, tilt and the world overlay.
        var release = host.releaseId();
        // One MemberBindings serves every bind below, so each member is resolved through the same
        // host and resolver.
        var bindings = new MemberBindings(host, names);
        // Built outside the try: if this throws there is no renderer to close; from here on any
        // failure must close it.
        render = new Mc1201Render(host, names, game.minecraft());
        try {
            // The owned screens keep no input state of their own, so an input reset has none to clear.
            callbacks = new Mc1201Hooks(host, names, game, input, render, () -> { });
            // A mutable copy of the table; most binds below append their own HookSpec entries to
            // it.
            ArrayList<HookSpec> specs = new ArrayList<>(callbacks.table());
            // Read lazily because bindDrawing runs only after construction; a component that draws
            // before then gets null from it.
            Supplier<RenderBackend> backend = () -> drawing;
            wardrobe = ModernWardrobePreview.bind(host, bindings, game.minecraft());
            // Wearables upload into the renderer's texture store and append their hooks to specs.
            wearables = WearableRuntime.open(host, names, game::player, render.textures(), specs);
            teammates = ModernLocatorTeammates.bind(host, bindings, game::level, game::player);
            waypoints = ModernWaypoints.bind(host, bindings, game.minecraft(), game::level, game::player);
            // 1.20.1 projects waypoints through the buffered projection, fed by its own hook.
            if (waypoints != null) specs.add(waypoints.projectionHook());
            // Takes waypoints even when null, so teamView must come after waypoints.
            teamView = ModernTeamView.bind(host, bindings, game.minecraft(), waypoints);
            // Without waypoints the screenshot's HUD-hidden check is a constant true supplier
            // instead of waypoints::hudHidden.
            screenshot.bind(game.minecraft(), waypoints == null ? (() -> true) : waypoints::hudHidden);
            minimap = ModernMinimapSurface.bind(host, bindings, game.minecraft());
            debugWorld = ModernDebugWorld.bind(host, bindings, game.minecraft());
            // From here most binds take specs and append their hooks, so the final list depends on
            // which binds succeed.
            boxes = ModernEntityBoxes.bind(host, bindings, game.minecraft(), specs);
            inventory = InventoryPolicy.bind(host, bindings, game.minecraft(), specs);
            nickname = ModernNickname.bind(host, bindings, game::player, specs);
            nametag = ModernNametag.bind(host, bindings, game.minecraft(), game::player, specs);
            // Both screenshot hooks are added whatever happened to the other binds; feature later
            // asks which of them is active.
            specs.add(screenshot.hook(release));
            specs.add(screenshot.successHook(release));
            items = NativeItemRenderer.bind(release, bindings, specs);
            handPoses = LegacyHandPoses.bind(host, bindings, game.minecraft(), game::player, game::isScreenOpen, specs);
            // Constructed directly rather than bound, so it is never null and feature checks only
            // its availability.
            connections = new ModernConnections(host, bindings, specs);
            calculator = ModernCalculator.bind(host, bindings, specs);
            // The eager screen overlays add their per-release hooks directly to specs.
            overlays.addHooks(release, specs);
            sound = SoundPlayback.bind(host, bindings, specs);
            specs.add(tilt.hook(release));
            // Sprint is held only in a world with no screen open.
            toggleSprint = ToggleSprint.bind(host, bindings, game.minecraft(),
                    () -> game.level() != null && game.isInWorld() && !game.isScreenOpen(), specs);
            selection = ModernSelection.bind(host, bindings, specs);
            chat = ModernChat.bind(host, bindings, game.minecraft(), specs);
            incomingChat = ModernIncomingChat.bind(host, names, bindings, specs);
            // render::guiScale is a method reference, so each call reads the scale current at that
            // moment, not one from construction.
            actionBar = ModernActionBar.bind(host, bindings, game.minecraft(), render::guiScale, specs);
            itemUse = ModernItemUse.bind(host, bindings, game.minecraft(), game::level, game::player, specs);
            titles = ModernTitles.bind(host, bindings, game.minecraft(), render::guiScale, specs);
            // The boss feed draws through the renderer's withFrame and the session backend
            // supplier, like reticle and menuStyle below.
            bossFeed = ModernBossFeed.bind(host, bindings, render::withFrame, backend, specs);
            debugRows = ModernDebugRows.bind(host, bindings, specs);
            subtitles = ModernSubtitles.bind(host, bindings, game.minecraft(), game::level, game::player, specs);
            knockback = ModernKnockback.bind(host, bindings, game::player, game, specs);
            reticle.bind(host, bindings, game::player, render::withFrame, backend, specs);
            // The menu style binds with the resolver and the "mc1201" tag rather than the shared
            // bindings.
            menuStyle.bind(host, names, "mc1201", render::guiScale, render::withFrame, backend, specs);
            killSounds = ModernKillSounds.bind(host, bindings, game.minecraft(), game::level, game::player, specs);
            sidebar = ModernSidebar.bind(host, bindings, game::level, game::player, specs);
            look = CameraLook.bind(host, names, bindings, game.minecraft(), game::player, game::level,
                    game::isScreenOpen, specs);
            hypixelChat = ModernHypixelChat.bind(host, bindings, game.minecraft(), game::level, specs);
            combat = ModernCombat.bind(host, bindings, game.minecraft(), game::level, game::player, specs);
            // Zoom lives in a field of callbacks, which refreshes the window and resets input for it.
            callbacks.zoom = ModernZoom.bind(host, bindings, game.minecraft(), game::player, input::reset,
                    callbacks::currentWindow, specs);
            // The FOV component exists only under a bound zoom and adds its own hooks.
            if (callbacks.zoom != null) callbacks.zoom.bindFov(host, bindings, specs);
            // An unresolved overlay symbol leaves the overlay null instead of failing the backends.
            ModernWorldOverlay option = null;
            // The spec is added only after the constructor succeeds, so a failed overlay
            // contributes no hook.
            try {
                option = new ModernWorldOverlay(release, bindings, game::level);
                // With waypoints the HUD-gated hook is used, passing waypoints::hudHidden; without
                // them the plain hook.
                specs.add(waypoints == null ? option.hook() : option.hudHook(waypoints::hudHidden));
            } catch (UnresolvedSymbolException unavailable) {
                host.log("1.20.1 world overlays unavailable", unavailable);
            }
            // A final field cannot be assigned on both the try and catch paths, hence the local
            // that is assigned once here.
            overlay = option;
            waila = ModernWaila.bind(host, bindings, game.minecraft(), game::level, game::player);
            // Markers and TNT labels take the overlay even when it is null, so they follow it.
            markers = ModernMarkers.bind(host, bindings, game.minecraft(), overlay);
            tntLabels = ModernTntLabels.bind(host, bindings, game.minecraft(), waypoints, overlay);
            // List.copyOf throws NullPointerException on a null element, which the catch below
            // handles like any other failure.
            this.specs = List.copyOf(specs);
        } catch (Throwable failure) {
            // A failure in any bind after the renderer is built closes it before it propagates.
            render.close();
            // Precise rethrow: failure is effectively final, so catching Throwable still lets the
            // constructor declare only ReflectiveOperationException.
            throw failure;
        }
    }

    /**
     * Each call makes a new ScreenEvents; the events supplier is read by it, not here.
     */
    @Override
    public ScreenCallbacks screenCallbacks(Supplier<SessionEvents> events) {
        return new ScreenEvents(events, input, render);
    }

    @Override
    public void withFrame(Object graphics, float partialTicks, Consumer<Frame> action) {
        // The renderer scopes the frame to the action and ends any canvas the action left open.
        render.withFrame(graphics, partialTicks, action);
    }

    @Override
    public TextureStore textures() {
        // The same store the wearables upload into.
        return render.textures();
    }

    @Override
    public WearableRuntime wearables() {
        // Returned as WearableRuntime.open produced it; the session closes it with its render
        // backend.
        return wearables;
    }

    @Override
    public void bindDrawing(RenderBackend render) {
        // Fills the field the backend supplier reads; components that draw through that supplier
        // see null until this runs.
        drawing = render;
    }

    @Override
    public UiSubmission drawing(Frame frame) {
        // The renderer accepts only the frame it has pending, so the frame must come from its own
        // withFrame.
        return render.drawing(frame);
    }

    @Override
    public List<HookSpec> hookSpecs() {
        // Unmodifiable, so callers cannot add or remove hooks.
        return specs;
    }

    /**
     * Checks run in order and the first match returns; a null component or an inactive hook falls
     * through, ending in empty at the bottom. Example: WaypointAccess with tick inactive skips the
     * waypoint check and continues to the later checks.
     */
    @Override
    public <T> Optional<T> feature(Class<T> type, HookInstaller hooks) {
        // Teammates and team view need no hooks, only a successful bind.
        if (type == LocatorTeammates.class && teammates != null) return Optional.of(type.cast(teammates));
        if (type == TeamViewAccess.class && teamView != null) return Optional.of(type.cast(teamView));
        // Waypoints draw over the world overlay from the HUD and take keys, so they need playtime
        // from the game, the overlay and the worldOverlay, hud, key and tick hooks.
        if (type == WaypointAccess.class && waypoints != null && game.feature(PlaytimeAccess.class).isPresent()
                && overlay != null && hooks.active("worldOverlay") && hooks.active("hud")
                && hooks.active("key") && hooks.active("tick")) return Optional.of(type.cast(waypoints));
        if (type == CrosshairTargetAccess.class && waila != null) return Optional.of(type.cast(waila));
        if (type == SubtitleFeed.class && subtitles != null && hooks.active("audio-subtitles"))
            return Optional.of(type.cast(subtitles));
        if (type == MinimapSurface.class && minimap != null) return Optional.of(type.cast(minimap));
        if (type == TntLabelAccess.class && tntLabels != null && hooks.active("hud") && hooks.active("worldOverlay"))
            return Optional.of(type.cast(tntLabels));
        if (type == DebugWorldAccess.class && debugWorld != null) return Optional.of(type.cast(debugWorld));
        if (type == HeightPlane.class && overlay != null && overlay.supportsHeightPlane()
                && hooks.active("worldOverlay")) return Optional.of(type.cast(overlay));
        if (type == WorldMarkers.class && markers != null && markers.available(hooks))
            return Optional.of(type.cast(markers));
        if (type == EntityBoxesAccess.class && boxes != null && boxes.available(hooks) && overlay != null
                && hooks.active("worldOverlay")) return Optional.of(type.cast(boxes));
        // tooltips may return null for the given hooks, so ofNullable turns that into empty rather
        // than throwing.
        if (type == ScrollableTooltipAccess.class && inventory != null)
            return Optional.ofNullable(type.cast(inventory.tooltips(hooks)));
        if (type == NametagAccess.class && nametag != null && nametag.available(hooks))
            return Optional.of(type.cast(nametag));
        if (type == NicknameAccess.class && nickname != null && nickname.available(hooks))
            return Optional.of(type.cast(nickname));
        if (type == InventoryPresentation.class && inventory != null && inventory.available(hooks))
            return Optional.of(type.cast(inventory));
        if (type == BlockSelectionAccess.class && selection != null && hooks.active("block-selection"))
            return Optional.of(type.cast(selection));
        if ((type == ChatAccess.class || type == DisplayChatFilter.class) && chat != null && chat.available(hooks))
            return Optional.of(type.cast(chat));
        if (type == IncomingChat.class && incomingChat != null && incomingChat.available(hooks))
            return Optional.of(type.cast(incomingChat));
        if (type == TitleStyleAccess.class && titles != null && hooks.active("titles"))
            return Optional.of(type.cast(titles));
        if (type == ActionBarAccess.class && actionBar != null && hooks.active("action-bar"))
            return Optional.of(type.cast(actionBar));
        if (type == ItemUseFeed.class && itemUse != null && hooks.active("local-item-use"))
            return Optional.of(type.cast(itemUse));
        if (type == BossFeed.class && bossFeed != null && hooks.active("bossbar")) return Optional.of(type.cast(bossFeed));
        if (type == DebugRowsAccess.class && debugRows != null && hooks.active("debug-rows"))
            return Optional.of(type.cast(debugRows));
        if (type == G2mKnockback.class && knockback != null && knockback.available(hooks))
            return Optional.of(type.cast(knockback));
        // Reticle and menu style are eager fields, so only their hooks are checked.
        if (type == ReticleAccess.class && hooks.active("custom-crosshair")) return Optional.of(type.cast(reticle));
        if (type == MenuStyleAccess.class && menuStyle.available(hooks)) return Optional.of(type.cast(menuStyle));
        if (type == G2mKillSounds.class && killSounds != null && hooks.active("kill-sounds-attack"))
            return Optional.of(type.cast(killSounds));
        if ((type == HypixelMessages.class || type == HypixelAnnouncements.class) && hypixelChat != null
                && hooks.active("hypixel.systemChat")) return Optional.of(type.cast(hypixelChat));
        // The Hypixel sidebar view needs no hook, unlike SidebarAccess on the next check.
        if (type == HypixelSidebar.class && sidebar != null) return Optional.of(type.cast(sidebar));
        if (type == SidebarAccess.class && sidebar != null && hooks.active("scoreboard-sidebar"))
            return Optional.of(type.cast(sidebar));
        // Each lookup refreshes what the screenshot port can do: report success while its hook is
        // active, hide the HUD when the hud hook is active and waypoints are bound.
        if (type == ScreenshotAccess.class && hooks.active("screenshot-directory")) {
            // This writes state on the shared screenshot component, so the last lookup's hook
            // states are what it keeps.
            screenshot.capabilities(hooks.active("screenshot-success"), hooks.active("hud") && waypoints != null);
            return Optional.of(type.cast(screenshot));
        }
        if ((type == CombatFeed.class || type == MeleeObservation.class) && combat != null
                && hooks.active("local-melee-attack")) return Optional.of(type.cast(combat));
        // flyBoost is read three times here; each read must return a non-null value for the port
        // to be offered.
        if (type == FlyBoostAccess.class && toggleSprint != null && toggleSprint.flyBoost() != null
                && toggleSprint.flyBoost().available(hooks)) return Optional.of(type.cast(toggleSprint.flyBoost()));
        if (type == ToggleSprintAccess.class && toggleSprint != null && toggleSprint.available(hooks))
            return Optional.of(type.cast(toggleSprint));
        // The item renderer decides itself which port types it serves.
        if (items != null && items.supports(type, hooks)) return Optional.of(type.cast(items));
        if (type == LegacyHandAccess.class && handPoses != null && handPoses.available(hooks))
            return Optional.of(type.cast(handPoses));
        if (type == TextFieldCalculator.class && calculator != null && hooks.active("text-field-calculator"))
            return Optional.of(type.cast(calculator));
        // Connections is never null, so only its availability is checked.
        if (type == ServerConnections.class && connections.available(hooks)) return Optional.of(type.cast(connections));
        if (type == ScreenOverlayAccess.class && overlays.available(hooks)) return Optional.of(type.cast(overlays));
        if (type == SoundVolumeAccess.class && sound != null && sound.available(hooks)) return Optional.of(type.cast(sound));
        // Tilt is an eager field and needs only its strength hook.
        if (type == DamageTiltAccess.class && hooks.active("damage-tilt-strength")) return Optional.of(type.cast(tilt));
        // Camera look decides by type, like the item renderer.
        if (look != null && look.provides(type, hooks)) return Optional.of(type.cast(look));
        // The FOV component nested in zoom, where CameraZoomAccess is zoom itself.
        var zoom = callbacks.zoom;
        // zoom is read once into a local, so both zoom checks use the same value.
        if (type == WorldFovAccess.class && zoom != null && zoom.fov() != null && zoom.fov().available(hooks))
            return Optional.of(type.cast(zoom.fov()));
        if (type == CameraZoomAccess.class && zoom != null && zoom.available(hooks)) return Optional.of(type.cast(zoom));
        if (type == WardrobePreview.class && wardrobe != null) return Optional.of(type.cast(wardrobe));
        if (type == WorldOverlay.class && overlay != null && hooks.active("worldOverlay"))
            return Optional.of(type.cast(overlay));
        // No check matched, or the matching component was unbound or its hooks inactive.
        return Optional.empty();
    }

    /** Clears the listeners and policies the components hold, then closes the renderer. */
    @Override
    public void close() {
        // Each nullable component is checked before use, since any bind may have left it null.
        if (subtitles != null) subtitles.setListener(null);
        // Releasing both held flags stops sprint being held after the session ends.
        if (toggleSprint != null) toggleSprint.hold(false, false);
        // The FOV policy is reached through zoom, so both must be present.
        if (callbacks.zoom != null && callbacks.zoom.fov() != null) callbacks.zoom.fov().setPolicy(null);
        if (nametag != null) nametag.policy(null);
        if (nickname != null) nickname.policy(null, null);
        // The eager components need no null check.
        screenshot.policy(null);
        if (boxes != null) boxes.setListener(null);
        if (inventory != null) inventory.detach();
        if (selection != null) selection.setRenderer(null);
        if (chat != null) chat.restorePresentation();
        if (actionBar != null) actionBar.setStyle(null);
        if (debugRows != null) debugRows.setStyle(null);
        if (titles != null) titles.policy(null);
        if (bossFeed != null) bossFeed.setRenderer(null);
        if (knockback != null) knockback.listen(null);
        reticle.setRenderer(null);
        menuStyle.setPainter(null);
        // Kill sounds are closed rather than merely cleared.
        if (killSounds != null) killSounds.close();
        if (sidebar != null) sidebar.replacement(null);
        if (hypixelChat != null) hypixelChat.filter(null);
        if (markers != null) markers.onDraw(null);
        // The overlay is closed before the renderer, whose close comes last.
        if (overlay != null) overlay.close();
        // Closed after every component is detached, so no component still holds a renderer that is
        // closed.
        render.close();
    }
}
