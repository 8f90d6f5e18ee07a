/*
 * Builds the client backends for one game release and answers capability lookups against them. The
 * constructor binds each feature adapter through one shared MemberBindings, and most adapters
 * append their hook specs to a single list. When the list is complete, it is handed to a
 * HookInstaller chosen by loader. feature() then returns an adapter only if it was bound and,
 * usually, if the hooks it relies on report active in that installer. bindPlayback and
 * onInputReset attach late collaborators after construction. close() clears listeners and policies
 * before releasing the world overlay and the render backend.
 */
package neutron.adapter.mc262.hooks;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import neutron.adapter.common.badges.ProviderBadges;
import neutron.adapter.common.binding.MemberBindings;
import neutron.adapter.common.chat.ModernChat;
import neutron.adapter.common.cosmetics.WearableRuntime;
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
import neutron.adapter.common.events.ModernHookInstaller;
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
import neutron.adapter.common.events.NativeLocator;
import neutron.adapter.common.events.ScreenshotDirectory;
import neutron.adapter.common.events.SoundPlayback;
import neutron.adapter.common.events.ToggleSprint;
import neutron.adapter.common.input.ModernInput;
import neutron.adapter.common.input.SdlRawInput;
import neutron.adapter.common.input.VanillaRawInput;
import neutron.adapter.common.loader.fabric.FabricClientEvents;
import neutron.adapter.common.loader.fabric.FabricHooks;
import neutron.adapter.common.loader.neoforge.RenderEventHooks;
import neutron.adapter.common.motionblur.FrameHistory;
import neutron.adapter.common.motionblur.FrameHistory26;
import neutron.adapter.common.motionblur.ModernFrameHistory;
import neutron.adapter.common.posteffects.PostInputs;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.adapter.common.replay.record.PacketTap;
import neutron.adapter.common.visual.ModernGuiScale;
import neutron.adapter.common.visual.Zoom26;
import neutron.adapter.common.world.ModernCombat;
import neutron.adapter.common.world.ModernCuiFeed;
import neutron.adapter.common.world.ModernDebugWorld;
import neutron.adapter.common.world.ModernEntityBoxes;
import neutron.adapter.common.world.ModernHealthLabels;
import neutron.adapter.common.world.ModernLocatorTeammates;
import neutron.adapter.common.world.ModernMarkers;
import neutron.adapter.common.world.ModernMinimapSurface;
import neutron.adapter.common.world.ModernPlaytime;
import neutron.adapter.common.world.ModernTeamView;
import neutron.adapter.common.world.ModernTntLabels;
import neutron.adapter.common.world.ModernWaila;
import neutron.adapter.common.world.ModernWaypoints;
import neutron.adapter.common.world.ModernWorldOverlay;
import neutron.adapter.mc262.game.Mc262Game;
import neutron.adapter.mc262.game.Mc262Session;
import neutron.adapter.mc262.game.ReleaseBackends;
import neutron.adapter.mc262.render.Mc262Render;
import neutron.core.portable.features.render.DebugWorldAccess;
import neutron.core.portable.features.s2z.HeightPlane;
import neutron.core.portable.features.worldedit.CuiFeed;
import neutron.core.replay.rewind.RewindAccess;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;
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
import neutron.spi.port.G2mGuiScale;
import neutron.spi.port.G2mKillSounds;
import neutron.spi.port.G2mKnockback;
import neutron.spi.port.HealthIndicatorAccess;
import neutron.spi.port.HypixelAnnouncements;
import neutron.spi.port.HypixelMessages;
import neutron.spi.port.HypixelSidebar;
import neutron.spi.port.IncomingChat;
import neutron.spi.port.InventoryPresentation;
import neutron.spi.port.ItemUseFeed;
import neutron.spi.port.LegacyHandAccess;
import neutron.spi.port.LocalEmotes;
import neutron.spi.port.LocatorBarAccess;
import neutron.spi.port.LocatorTeammates;
import neutron.spi.port.MeleeObservation;
import neutron.spi.port.MenuStyleAccess;
import neutron.spi.port.MinimapSurface;
import neutron.spi.port.NametagAccess;
import neutron.spi.port.NicknameAccess;
import neutron.spi.port.PlayerWearables;
import neutron.spi.port.PlaytimeAccess;
import neutron.spi.port.RawInputAccess;
import neutron.spi.port.ReplayCaptureSelection;
import neutron.spi.port.ReplayPacketTap;
import neutron.spi.port.ReticleAccess;
import neutron.spi.port.ScreenOverlayAccess;
import neutron.spi.port.ScreenshotAccess;
import neutron.spi.port.ScrollableTooltipAccess;
import neutron.spi.port.ServerConnections;
import neutron.spi.port.SidebarAccess;
import neutron.spi.port.SoundVolumeAccess;
import neutron.spi.port.SubtitleFeed;
import neutron.spi.port.TargetHudAccess;
import neutron.spi.port.TeamViewAccess;
import neutron.spi.port.TextFieldCalculator;
import neutron.spi.port.TitleStyleAccess;
import neutron.spi.port.TntLabelAccess;
import neutron.spi.port.ToggleSprintAccess;
import neutron.spi.port.WardrobePreview;
import neutron.spi.port.WaypointAccess;
import neutron.spi.port.WorldFovAccess;
import neutron.spi.port.WorldFrameHistory;
import neutron.spi.port.WorldMarkers;
import neutron.spi.port.WorldOverlay;
import neutron.spi.port.WorldPostEffects;
import neutron.spi.port.WorldPostFrames;
import neutron.spi.port.WorldPostInputs;

/**
 * Exposes the bound adapters through the ReleaseBackends interface. Each adapter field may be null
 * when its binding found nothing usable, and every consumer below checks for that before use.
 */
public final class Mc262Backends implements ReleaseBackends {
    /**
     * Supplies the base hook table, the input-reset registration and the gameplay player used by
     * zoom.
     */
    private final Mc262Hooks observers;
    private final Mc262Render render;
    private final HookInstaller hooks;
    private final FrameHistory history;
    private final PostInputs postInputs;
    private final ModernNametag nametag;
    private final ModernHealthLabels healthLabels;
    private final ModernNickname nickname;
    private final InventoryPolicy inventory;
    /**
     * Assigned once in the constructor. feature() and close() treat it like the other adapters,
     * which may be null.
     */
    private ModernSelection selection;
    private final ModernGuiScale guiScale;
    private final ModernChat chat;
    private final ModernIncomingChat incomingChat;
    private final ModernActionBar actionBar;
    private final ModernItemUse itemUse;
    private final ModernTitles titles;
    private final ModernBossFeed bossFeed;
    private final ModernDebugRows debugRows;
    private final ModernKnockback knockback;
    /**
     * Created eagerly and bound later in the constructor, so it is never null. feature() therefore
     * gates it only on its "custom-crosshair" hook.
     */
    private final ModernReticle reticle = new ModernReticle();
    private final ModernMenuStyle menuStyle = new ModernMenuStyle();
    private final ModernKillSounds killSounds;
    private final ModernSidebar sidebar;
    private final ModernHypixelChat hypixelChat;
    /**
     * Eagerly created like reticle, so close() calls policy(null) on it without a null check.
     */
    private final ScreenshotDirectory screenshot = new ScreenshotDirectory();
    private final RawInputAccess rawInput;
    private final ToggleSprint toggleSprint;
    /**
     * Non-null from field initialisation. Its hook is always added, and feature() gates it on
     * "locator-presence".
     */
    private final NativeLocator locator = new NativeLocator();
    private final NativeItemRenderer items;
    private final LegacyHandPoses handPoses;
    private final ModernConnections connections;
    private final ModernCalculator calculator;
    private final ModernScreenOverlays overlays = new ModernScreenOverlays();
    private final SoundPlayback sound;
    /**
     * Non-null from field initialisation. Its spec is always added, and feature() gates it on
     * "damage-tilt-strength".
     */
    private final DamageTilt tilt = new DamageTilt();
    private final CameraLook look;
    private final ModernWardrobePreview wardrobe;
    private final ModernPlaytime playtime;
    private final ModernLocatorTeammates teammates;
    private final ModernWaypoints waypoints;
    private final ModernTeamView teamView;
    private final ModernMinimapSurface minimap;
    private final ModernDebugWorld debugWorld;
    private final ModernEntityBoxes boxes;
    private final ModernWorldOverlay overlay;
    private final ModernCombat combat;
    private final ModernWaila waila;
    private final ModernSubtitles subtitles;
    private final ModernMarkers markers;
    private final ModernTntLabels tntLabels;
    private final WearableRuntime wearables;
    private final Mc262Emotes emotes;
    private final ModernCuiFeed cui;
    private final PacketTap replay;
    private final Zoom26 zoom;
    /**
     * Starts null and is set only by bindPlayback. The shared replay hooks and the
     * replay-entity-tick lambda read this field at call time, so they see a playback bound after
     * construction.
     */
    private ModernPlayback playback;

    /**
     * Binding order matters. Adapters that take another adapter need it bound first, for example
     * teamView and tntLabels take waypoints, and healthLabels takes nametag. Every spec must also
     * be in the list before the installer is built from it at the end of the try block. If an
     * unchecked failure occurs inside that block, the overlay candidate and render are closed
     * before the failure is rethrown.
     */
    public Mc262Backends(Host host,NameResolver names, Mc262Game game, ModernInput input)
            throws ReflectiveOperationException {
        // One MemberBindings instance is shared by every binder below, so all of them resolve
        // members through the same host and NameResolver.
        MemberBindings members = new MemberBindings(host, names);
        // Bound before the try block, so a failure here propagates before render exists and needs
        // no cleanup.
        wardrobe = ModernWardrobePreview.bind(host, members, game.minecraft());
        // Receives method references instead of values, so window, level, player, screen state and
        // size are read from game at each use rather than fixed at construction.
        observers = new Mc262Hooks(members, input, game::window, game::level, game::player,
                game::isScreenOpen, game::size);
        // Created before the try block because the catch handler must close it if any later
        // binding fails.
        render = new Mc262Render(members, game, host.releaseId());
        // Kept outside the try so both the catch handler and the final overlay assignment can
        // reach it. It stays null when the world overlay cannot be resolved.
        ModernWorldOverlay candidate = null;
        try {
            // This list receives every later add() and bind(..., specs) call, so it must be
            // mutable.
            List<HookSpec> specs = observers.table(host.releaseId(), render);
            // Passes a supplier instead of the current value, because playback is still null here
            // and only becomes available through bindPlayback.
            ModernPlayback.shareHooks(specs, host.releaseId(), () -> playback);
            // Lets replay playback skip ticking the entities it currently holds.
            if (Set.of("26.2", "26.3", "26.4").contains(host.releaseId()))
                specs.add(new HookSpec("replay-entity-tick",
                        "net/minecraft/client/multiplayer/ClientLevel#tickEntities()V",
                        HookSpec.Site.REPLAY_ENTITY_ITERATION, 1, List.of(-1), false,
                        (events, args) -> args[0] = playback != null && playback.skipHeldEntityTick(
                                args[0])));
            // Routes frame-history work through Mc262Session.onClient with the game's client
            // thread. The same pattern is reused for raw input below.
            ModernFrameHistory.ClientDispatch historyDispatch = work -> Mc262Session.onClient(
                    game.clientThread(), work);
            // Only release "26.2" uses FrameHistory26. Every other release leaves gl null.
            FrameHistory gl = host.releaseId().equals("26.2")
                    ? FrameHistory26.bind(host, members, game.minecraft(), game::level,
                    game::isInWorld, historyDispatch, specs)
                    : null;
            // Falls back to the render backend's history binding when gl is null. For example,
            // release "26.3" gets gl == null here and so uses render.bindHistory.
            history = gl != null ? gl : render.bindHistory(host, historyDispatch, specs);
            playtime = ModernPlaytime.bind(host, members, game.minecraft());
            teammates = ModernLocatorTeammates.bind(host, members, game::level, game::player);
            waypoints = ModernWaypoints.bind(host, members, game.minecraft(), game::level,
                    game::player);
            // Receives waypoints, which may be null when waypoint binding failed.
            teamView = ModernTeamView.bind(host, members, game.minecraft(), waypoints);
            // When waypoints is null, the screenshot backend is given a supplier that always
            // reports the HUD as hidden. Otherwise it asks waypoints at each use.
            screenshot.bind(game.minecraft(), waypoints == null ? () -> true
                    : waypoints::hudHidden);
            minimap = ModernMinimapSurface.bind(host, members, game.minecraft());
            combat = ModernCombat.bind(host, members, game.minecraft(), game::level,
                    game::player, specs);
            debugWorld = ModernDebugWorld.bind(host, members, game.minecraft());
            boxes = ModernEntityBoxes.bind(host, members, game.minecraft(), specs);
            postInputs = PostInputs.bind(host, members, game.minecraft(), game::player);
            inventory = InventoryPolicy.bind(host, members, game.minecraft(), specs);
            nickname = ModernNickname.bind(host, members, game::player, specs);
            nametag = ModernNametag.bind(host, members, game.minecraft(), game::player, specs);
            // Both screenshot specs are added for every release. feature() later checks
            // "screenshot-directory" and "screenshot-success" to learn which of them the installer
            // accepted.
            specs.add(screenshot.hook(host.releaseId()));
            specs.add(screenshot.successHook(host.releaseId()));
            items = NativeItemRenderer.bind(host.releaseId(), members, specs);
            handPoses = LegacyHandPoses.bind(host, members, game.minecraft(), game::player,
                    game::isScreenOpen, specs);
            connections = new ModernConnections(host, members, specs);
            calculator = ModernCalculator.bind(host, members, specs);
            overlays.addHooks(host.releaseId(), specs);
            sound = SoundPlayback.bind(host, members, specs);
            specs.add(tilt.hook(host.releaseId()));
            specs.add(locator.hook(host.releaseId()));
            // Every release except "26.2" binds SDL raw input. "26.2" binds the vanilla path,
            // which also needs the member bindings and the game instance. Both receive the same
            // client-thread dispatcher.
            rawInput = !host.releaseId().equals("26.2")
                    ? SdlRawInput.bind(host, work -> Mc262Session.onClient(game.clientThread(),
                    work))
                    : VanillaRawInput.bind(host, members, game.minecraft(), work -> Mc262Session
                    .onClient(game.clientThread(), work));
            // The sprint predicate is true only while a level exists, the game reports being in a
            // world and no screen is open.
            toggleSprint = ToggleSprint.bind(host, members, game.minecraft(),
                    () -> game.level() != null && game.isInWorld() && !game.isScreenOpen(), specs);
            selection = ModernSelection.bind(host, members, specs);
            guiScale = ModernGuiScale.bind(host, members, game.minecraft(), game.clientThread(),
                    specs);
            chat = ModernChat.bind(host, members, game.minecraft(), specs);
            incomingChat = ModernIncomingChat.bind(host, names, members, specs);
            actionBar = ModernActionBar.bind(host, members, game.minecraft(), game::guiScale, specs);
            itemUse = ModernItemUse.bind(host, members, game.minecraft(), game::level, game::player,
                    specs);
            titles = ModernTitles.bind(host, members, game.minecraft(), game::guiScale, specs);
            // Passes method references to this object while it is still being constructed. They
            // are only dereferenced when called later, and by then render has already been
            // assigned.
            bossFeed = ModernBossFeed.bind(host, members, this::withFrame, this::render, specs);
            debugRows = ModernDebugRows.bind(host, members, specs);
            subtitles = ModernSubtitles.bind(host, members, game.minecraft(), game::level,
                    game::player, specs);
            knockback = ModernKnockback.bind(host, members, game::player, game.clientThread(),
                    specs);
            reticle.bind(host, members, game::player, this::withFrame, this::render, specs);
            // render::withCallerPose is bound to the render instance created above, not looked up
            // again at each call.
            menuStyle.bind(host, names, host.releaseId(), game::guiScale, render::withCallerPose,
                    this::render, specs);
            killSounds = ModernKillSounds.bind(host, members, game.minecraft(), game::level,
                    game::player, specs);
            sidebar = ModernSidebar.bind(host, members, game::level, game::player, specs);
            hypixelChat = ModernHypixelChat.bind(host, members, game.minecraft(), game::level,
                    specs);
            // The world overlay is optional. If a symbol cannot be resolved, the failure is logged
            // and candidate stays null. Every feature that needs the overlay (waypoints, height
            // plane, entity boxes, TNT labels, markers) then reports absent.
            try {
                candidate = new ModernWorldOverlay(host.releaseId(), members, game::level);
                // With no waypoints, the plain overlay hook is used. Otherwise the HUD-aware hook
                // asks waypoints whether the HUD is hidden.
                specs.add(waypoints == null ? candidate.hook() : candidate.hudHook(
                        waypoints::hudHidden));
            } catch (UnresolvedSymbolException e) {
                host.log("World overlay unavailable", e);
            }
            // Needs nametag and the render backend's textures, so it must stay after both are
            // bound.
            healthLabels = ModernHealthLabels.bind(host, members, game.minecraft(), game::level,
                    game::player, nametag, render.textures(), specs);
            // Local emotes are optional. An unresolved symbol leaves local null, which skips the
            // remote binding and makes every later emote call a no-op.
            Mc262Emotes local = null;
            try {
                local = new Mc262Emotes(members, game, input, host.releaseId());
                // All three emote specs are added together only after construction succeeds, so a
                // failed construction contributes no hooks.
                specs.add(local.extractHook());
                specs.add(local.hook());
                specs.add(local.screenHook());
            } catch (UnresolvedSymbolException unavailable) {
                host.log("Local emotes unavailable", unavailable);
            }
            emotes = local;
            // A remote binding failure is only logged. The local emotes object is kept, so local
            // emotes can still be offered.
            if (emotes != null) try {
                emotes.bindRemote(members);
            } catch (UnresolvedSymbolException unavailable) {
                host.log("Remote emotes unavailable", unavailable);
            }
            look = CameraLook.bind(host, names, members, game.minecraft(), game::player,
                    game::level, game::isScreenOpen, specs);
            // Zoom reads the player through observers and can invalidate gameplay input through
            // the ModernInput it is given. The resulting zoom may be null.
            zoom = Zoom26.bind(host, members, game.minecraft(), observers::gameplayPlayer,
                    input::invalidateGameplay, true, specs);
            // FOV hooks are added only when zoom itself was bound, which is why feature() and
            // close() check zoom before zoom.fov().
            if (zoom != null) zoom.bindFov(host, members, specs);
            cui = ModernCuiFeed.bind(host, names, game.minecraft(), game::level, specs);
            replay = PacketTap.bind(host, names, game.minecraft(), specs);
            wearables = WearableRuntime.open(host, names, game::player, render.textures(), specs);
            // Wearables are handed to render right after they open, so render can reach them
            // before any frame is drawn.
            render.bindWearables(wearables);
            // Built last, because every spec must already be in the list. "fabric" and "quilt" get
            // FabricHooks with the client thread. "forge" and "neoforge" get the generated-screen
            // render-event installer. Any other loader string falls back to ModernHookInstaller.
            HookInstaller installer = switch (host.loader()) {
                case "fabric", "quilt" -> new FabricHooks(host, names, game.clientThread(), specs);
                case "forge", "neoforge" -> RenderEventHooks.withGeneratedScreen(host, names,
                        specs);
                default -> new ModernHookInstaller(host, names, specs);
            };
            hooks = installer;
        } catch (RuntimeException | Error failure) {
            if (candidate != null) candidate.close();
            try { render.close(); }
            catch (RuntimeException | Error cleanup) { failure.addSuppressed(cleanup); }
            throw failure;
        }
        // Assigned only after the try block completes normally, so it holds null or a candidate
        // whose hook was added to the list.
        overlay = candidate;
        // Bound outside the try block, after the installer exists, so these bindings add no specs.
        waila = ModernWaila.bind(host, members, game.minecraft(), game::level, game::player);
        // Markers and TNT labels receive the overlay, which may be null when the world overlay was
        // unavailable.
        markers = ModernMarkers.bind(host, members, game.minecraft(), overlay);
        tntLabels = ModernTntLabels.bind(host, members, game.minecraft(), waypoints, overlay);
    }
    /**
     * Badges reach only the local emotes object. Without emotes the call does nothing.
     */
    @Override public void bindBadges(ProviderBadges badges) {
        if (emotes != null) emotes.bindBadges(badges);
    }
    /**
     * Wraps the caller's action so frame history, emotes and zoom are reset first, then the
     * caller's own reset runs. A null reset is allowed and only skips that last step.
     */
    @Override public void onInputReset(Runnable reset) {
        observers.onInputReset(() -> {
            if (history != null) history.reset();
            if (emotes != null) emotes.invalidate();
            if (zoom != null) zoom.reset();
            if (reset != null) reset.run();
        });
    }
    @Override public RenderBackend render() { return render; }
    @Override public HookInstaller hooks() { return hooks; }
    /**
     * A null playback clears the reference. The replay-entity-tick lambda then always writes false
     * into args[0], because its first condition fails.
     */
    @Override public void bindPlayback(ModernPlayback playback) {
        this.playback = playback;
        if (playback != null)
            playback.entityIterationGate(() -> hooks.active("replay-entity-tick"));
    }
    @Override public void withFrame(Object extractor, float partialTicks,
            Consumer<Frame> draw) {
        // Delegates entirely to the render backend. bossFeed and reticle reach this method through
        // the this::withFrame references passed in the constructor.
        render.withFrame(extractor, partialTicks, draw);
    }
    /**
     * Only the Fabric installer handles owned screen events. Under any other installer this method
     * does nothing.
     */
    @Override public void ownedScreenEvents(Supplier<?> currentScreen,
            FabricClientEvents.Screen draw) {
        if (hooks instanceof FabricHooks fabric)
            fabric.ownedScreenEvents(currentScreen, draw);
    }
    /**
     * Checks requested types in a fixed order and returns the first match, or empty for unknown
     * types. A match needs its adapter to be bound and usually needs its hooks active in the
     * installer, so the answer can differ between calls as hook state changes.
     */
    @Override public <T> Optional<T> feature(Class<T> type) {
        if (type == WorldPostInputs.class)
            return Optional.ofNullable(postInputs).map(type::cast);
        // Effects and frames share one object from the history. Optional.ofNullable turns a null
        // postEffects result into empty.
        if ((type == WorldPostEffects.class || type == WorldPostFrames.class) && history != null)
            return Optional.ofNullable(history.postEffects(hooks)).map(type::cast);
        if (type == WorldFrameHistory.class && history != null && history.available(hooks))
            return Optional.of(type.cast(history));
        if (type == PlaytimeAccess.class && playtime != null)
            return Optional.of(type.cast(playtime));
        if (type == LocatorTeammates.class && teammates != null)
            return Optional.of(type.cast(teammates));
        if (type == TeamViewAccess.class && teamView != null)
            return Optional.of(type.cast(teamView));
        // Waypoints are offered only when playtime and the overlay are also present and the
        // "worldOverlay", "hud", "key" and "tick" hooks are all active. If any one is missing, the
        // result is empty.
        if (type == WaypointAccess.class && waypoints != null && playtime != null
                && overlay != null && hooks.active("worldOverlay") && hooks.active("hud")
                && hooks.active("key") && hooks.active("tick"))
            return Optional.of(type.cast(waypoints));
        if (type == CrosshairTargetAccess.class && waila != null)
            return Optional.of(type.cast(waila));
        if (type == SubtitleFeed.class && subtitles != null && hooks.active("audio-subtitles"))
            return Optional.of(type.cast(subtitles));
        if (type == MinimapSurface.class && minimap != null)
            return Optional.of(type.cast(minimap));
        if (type == TntLabelAccess.class && tntLabels != null && hooks.active("hud")
                && hooks.active("worldOverlay")) return Optional.of(type.cast(tntLabels));
        if (type == DebugWorldAccess.class && debugWorld != null)
            return Optional.of(type.cast(debugWorld));
        if (type == HeightPlane.class && overlay != null && overlay.supportsHeightPlane()
                && hooks.active("worldOverlay"))
            return Optional.of(type.cast(overlay));
        if (type == WorldMarkers.class && markers != null && markers.available(hooks))
            return Optional.of(type.cast(markers));
        if (type == EntityBoxesAccess.class && boxes != null && boxes.available(hooks)
                && overlay != null && hooks.active("worldOverlay"))
            return Optional.of(type.cast(boxes));
        // The tooltip object comes from the inventory adapter at lookup time. ofNullable turns a
        // null result into empty.
        if (type == ScrollableTooltipAccess.class && inventory != null)
            return Optional.ofNullable(type.cast(inventory.tooltips(hooks)));
        // Both interfaces resolve to the same health-label object.
        if ((type == HealthIndicatorAccess.class || type == TargetHudAccess.class)
                && healthLabels != null && healthLabels.available(hooks))
            return Optional.of(type.cast(healthLabels));
        if (type == NametagAccess.class && nametag != null && nametag.available(hooks))
            return Optional.of(type.cast(nametag));
        if (type == NicknameAccess.class && nickname != null && nickname.available(hooks))
            return Optional.of(type.cast(nickname));
        if (type == InventoryPresentation.class && inventory != null && inventory.available(hooks))
            return Optional.of(type.cast(inventory));
        if (type == BlockSelectionAccess.class && selection != null && hooks.active("block-selection"))
            return Optional.of(type.cast(selection));
        // Chat access and the display filter share one object and one availability check.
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
        if (type == BossFeed.class && bossFeed != null && hooks.active("bossbar"))
            return Optional.of(type.cast(bossFeed));
        if (type == DebugRowsAccess.class && debugRows != null && hooks.active("debug-rows"))
            return Optional.of(type.cast(debugRows));
        if (type == G2mKnockback.class && knockback != null && knockback.available(hooks))
            return Optional.of(type.cast(knockback));
        if (type == ReticleAccess.class && hooks.active("custom-crosshair"))
            return Optional.of(type.cast(reticle));
        if (type == MenuStyleAccess.class && menuStyle.available(hooks))
            return Optional.of(type.cast(menuStyle));
        if (type == G2mKillSounds.class && killSounds != null && hooks.active("kill-sounds-attack"))
            return Optional.of(type.cast(killSounds));
        if ((type == HypixelMessages.class || type == HypixelAnnouncements.class)
                && hypixelChat != null && hooks.active("hypixel.systemChat"))
            return Optional.of(type.cast(hypixelChat));
        // The Hypixel sidebar view needs no hook. SidebarAccess on the same object additionally
        // needs "scoreboard-sidebar" to be active.
        if (type == HypixelSidebar.class && sidebar != null)
            return Optional.of(type.cast(sidebar));
        if (type == SidebarAccess.class && sidebar != null && hooks.active("scoreboard-sidebar"))
            return Optional.of(type.cast(sidebar));
        // Each lookup first updates the screenshot backend's capabilities from current hook state.
        // Success reporting follows "screenshot-success", and HUD handling needs the "hud" hook
        // plus bound waypoints.
        if (type == ScreenshotAccess.class && hooks.active("screenshot-directory")) {
            screenshot.capabilities(hooks.active("screenshot-success"),
                    hooks.active("hud") && waypoints != null);
            return Optional.of(type.cast(screenshot));
        }
        if ((type == CombatFeed.class || type == MeleeObservation.class) && combat != null
                && hooks.active("local-melee-attack"))
            return Optional.of(type.cast(combat));
        // Fly boost is owned by the sprint adapter, and it is returned only when that adapter
        // exposes one that reports available.
        if (type == FlyBoostAccess.class && toggleSprint != null
                && toggleSprint.flyBoost() != null && toggleSprint.flyBoost().available(hooks))
            return Optional.of(type.cast(toggleSprint.flyBoost()));
        if (type == RawInputAccess.class && rawInput != null)
            return Optional.of(type.cast(rawInput));
        if (type == ToggleSprintAccess.class && toggleSprint != null
                && toggleSprint.available(hooks)) return Optional.of(type.cast(toggleSprint));
        // This check applies to any requested type, and it runs before the later branches. A type
        // that the item renderer supports is therefore answered here, ahead of any later branch
        // that might also match it.
        if (items != null && items.supports(type, hooks)) return Optional.of(type.cast(items));
        if (type == LegacyHandAccess.class && handPoses != null && handPoses.available(hooks))
            return Optional.of(type.cast(handPoses));
        if (type == TextFieldCalculator.class && calculator != null
                && hooks.active("text-field-calculator"))
            return Optional.of(type.cast(calculator));
        if (type == ServerConnections.class && connections.available(hooks))
            return Optional.of(type.cast(connections));
        if (type == ScreenOverlayAccess.class && overlays.available(hooks))
            return Optional.of(type.cast(overlays));
        if (type == SoundVolumeAccess.class && sound != null && sound.available(hooks))
            return Optional.of(type.cast(sound));
        if (type == DamageTiltAccess.class && hooks.active("damage-tilt-strength"))
            return Optional.of(type.cast(tilt));
        if (type == LocatorBarAccess.class && hooks.active("locator-presence"))
            return Optional.of(type.cast(locator));
        // The camera adapter decides for itself which types it provides, again before the
        // remaining checks.
        if (look != null && look.provides(type, hooks))
            return Optional.of(type.cast(look));
        if (type == G2mGuiScale.class && guiScale != null && guiScale.available(hooks))
            return Optional.of(type.cast(guiScale));
        // FOV is nested under zoom, so both zoom and its fov() must be non-null and available.
        if (type == WorldFovAccess.class && zoom != null && zoom.fov() != null
                && zoom.fov().available(hooks)) return Optional.of(type.cast(zoom.fov()));
        if (type == CameraZoomAccess.class && zoom != null && zoom.available(hooks))
            return Optional.of(type.cast(zoom));
        // Local emotes require six hooks at once: the three emote specs added in the constructor
        // plus "key", "pointer" and "tick".
        if (type == LocalEmotes.class && emotes != null && hooks.active("local-player-pose")
                && hooks.active("local-emote-extract") && hooks.active("local-emote-screen")
                && hooks.active("key") && hooks.active("pointer") && hooks.active("tick"))
            return Optional.of(type.cast(emotes));
        // Rewind support comes from the packet tap at lookup time, and a null result becomes
        // empty.
        if (type == RewindAccess.class && replay != null)
            return Optional.ofNullable(type.cast(replay.rewind(hooks)));
        if (type == CuiFeed.class && cui != null && cui.available(hooks))
            return Optional.of(type.cast(cui));
        if (type == ReplayCaptureSelection.class && replay != null && replay.available(hooks))
            return Optional.of(type.cast(replay));
        if (type == ReplayPacketTap.class && replay != null && replay.available(hooks))
            return Optional.of(type.cast(replay));
        if (type == PlayerWearables.class && wearables != null && wearables.available(hooks))
            return Optional.of(type.cast(wearables));
        // Returned without any hook check.
        if (type == WardrobePreview.class) return Optional.of(type.cast(wardrobe));
        // The final check doubles as the fallback. Any type not matched above yields empty.
        return type == WorldOverlay.class && overlay != null && hooks.active("worldOverlay")
                ? Optional.of(type.cast(overlay)) : Optional.empty();
    }
    /**
     * Clears listeners, policies and renderers on each adapter first. Then it removes the
     * input-reset action, disables emotes and detaches markers. The overlay and render are closed
     * last, after the components that were handed them have been detached.
     */
    @Override public void close() {
        if (subtitles != null) subtitles.setListener(null);
        // Passes false for both arguments so no sprint hold stays in effect after close.
        if (toggleSprint != null) toggleSprint.hold(false, false);
        if (guiScale != null) guiScale.setScales(0, 0);
        if (zoom != null && zoom.fov() != null) zoom.fov().setPolicy(null);
        if (nametag != null) nametag.policy(null);
        if (nickname != null) nickname.policy(null, null);
        screenshot.policy(null);
        if (history != null) history.onWorldFrame(null);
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
        if (killSounds != null) killSounds.close();
        if (sidebar != null) sidebar.replacement(null);
        if (hypixelChat != null) hypixelChat.filter(null);
        // Replaces the registered reset action with null, so later input resets no longer reach
        // this backend's history, emotes or zoom.
        observers.onInputReset(null);
        if (zoom != null) zoom.setPolicy(null);
        // Disables remote emotes and clears the sampler together, matching the null check used
        // everywhere emotes is touched.
        if (emotes != null) { emotes.remoteEnabled(false); emotes.sampler(null); }
        if (markers != null) markers.onDraw(null);
        // Closed before render, mirroring the failure cleanup in the constructor.
        if (overlay != null) overlay.close();
        render.close();
    }
}
