/*
 * Builds every release-specific feature backend for one client, binds each against the host's name
 * resolver, gathers their hook specifications into one shared list, and hands that list to an
 * installer chosen by loader name. The constructor has to finish first, because render, hooks,
 * frame and feature all read the fields it sets. feature(Class) maps a requested port type to a
 * bound backend only when that backend exists and the installer reports the hooks it relies on as
 * active; otherwise it returns empty. bindPlayback and onInputReset attach callbacks after
 * construction. close detaches listeners, policies and renderers, then closes the overlay and the
 * render backend.
 */
package neutron.adapter.mc261.hooks;

import java.util.List;
import java.util.Optional;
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
import neutron.adapter.common.input.VanillaRawInput;
import neutron.adapter.common.loader.fabric.FabricClientEvents;
import neutron.adapter.common.loader.fabric.FabricHooks;
import neutron.adapter.common.loader.neoforge.RenderEventHooks;
import neutron.adapter.common.motionblur.FrameHistory26;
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
import neutron.adapter.mc261.game.Mc261Game;
import neutron.adapter.mc261.game.Mc261Session;
import neutron.adapter.mc261.game.ReleaseBackends;
import neutron.adapter.mc261.render.Mc261Render;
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

public final class Mc261Backends implements ReleaseBackends {
    private final Mc261Render render;
    private final HookInstaller hooks;
    private final FrameHistory26 history;
    /**
     * Builds the base hook table that every other backend appends to, and holds the input-reset
     * callback that onInputReset sets and close clears with null.
     */
    private final Mc261Hooks dispatch;
    private final PostInputs postInputs;
    private final ModernNametag nametag;
    private final ModernHealthLabels healthLabels;
    private final ModernNickname nickname;
    private final InventoryPolicy inventory;
    /**
     * Many backend fields below come from bind calls that may leave them null; every later read in
     * feature and close checks for null first, and so should any new use.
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
     * The reticle, menu style, screenshot, locator, screen overlays and tilt objects are created
     * here rather than by a bind call, so they are never null; the constructor binds them or asks
     * them for hooks, and feature and close use them without null checks.
     */
    private final ModernReticle reticle = new ModernReticle();
    private final ModernMenuStyle menuStyle = new ModernMenuStyle();
    private final ModernKillSounds killSounds;
    private final ModernSidebar sidebar;
    private final ModernHypixelChat hypixelChat;
    private final ScreenshotDirectory screenshot = new ScreenshotDirectory();
    private final VanillaRawInput rawInput;
    private final ToggleSprint toggleSprint;
    private final NativeLocator locator = new NativeLocator();
    private final NativeItemRenderer items;
    private final LegacyHandPoses handPoses;
    private final ModernConnections connections;
    private final ModernCalculator calculator;
    private final ModernScreenOverlays overlays = new ModernScreenOverlays();
    private final SoundPlayback sound;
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
    private final Mc261Emotes emotes;
    private final ModernCuiFeed cui;
    private final PacketTap replay;
    private final Zoom26 zoom;
    /**
     * Stays null until bindPlayback runs after construction; the replay-entity-tick hook and the
     * supplier given to shareHooks both read this field at call time rather than capturing its
     * value.
     */
    private ModernPlayback playback;

    public Mc261Backends(
            Host host, NameResolver names, Mc261Game game, ModernInput input
    ) throws ReflectiveOperationException {
        // One MemberBindings instance is shared by every bind call below, so all backends resolve
        // members through the same host and resolver.
        MemberBindings members = new MemberBindings(host, names);
        wardrobe = ModernWardrobePreview.bind(host, members, game.minecraft());
        render = new Mc261Render(members, game);
        try {
            // Takes method references on game rather than current values, so window, level, player,
            // screen state and size are read fresh each time the dispatcher needs them.
            dispatch = new Mc261Hooks(members, input, game::window, game::level, game::player, game::isScreenOpen, game::size);
            // This mutable list collects hook specifications from nearly every bind call that follows;
            // all of them have to be added before the installer at the end of the constructor is built
            // from the finished list.
            List<HookSpec> specs = dispatch.table(host.releaseId(), render);
            // Receives a supplier instead of the playback itself because the field is still null here
            // and is only assigned later by bindPlayback.
            ModernPlayback.shareHooks(specs, host.releaseId(), () -> playback);
            // The callback overwrites args[0] with a boolean: true only when a playback is bound and
            // skipHeldEntityTick accepts the incoming value, so with no playback bound it always
            // writes false.
            specs.add(new HookSpec(
                    "replay-entity-tick",
                    "net/minecraft/client/multiplayer/ClientLevel#tickEntities()V",
                    HookSpec.Site.REPLAY_ENTITY_ITERATION,
                    1, List.of(-1), false, (events, args) ->
                    args[0] = playback != null && playback.skipHeldEntityTick(args[0])));
            // History work is routed through Mc261Session.onClient with the game's client thread, the
            // same runner rawInput gets further down, so frame bookkeeping runs on that thread.
            history = FrameHistory26.bind(host, members, game.minecraft(),
                    game::level, game::isInWorld, work -> Mc261Session.onClient(game.clientThread(), work),
                    specs);
            playtime = ModernPlaytime.bind(
                    host, members, game.minecraft());
            teammates = ModernLocatorTeammates.bind(host, members,
                    game::level, game::player);
            waypoints = ModernWaypoints.bind(
                    host, members, game.minecraft(), game::level, game::player);
            // Has to be bound after waypoints because it receives that instance, which may be null.
            teamView = ModernTeamView.bind(host, members,
                    game.minecraft(), waypoints);
            // With no waypoints backend the hud-hidden supplier always answers true; otherwise it
            // delegates to waypoints::hudHidden on each call.
            screenshot.bind(game.minecraft(),
                    waypoints == null ? () -> true : waypoints::hudHidden);
            minimap = ModernMinimapSurface.bind(host,
                    members, game.minecraft());
            combat = ModernCombat.bind(host, members,
                    game.minecraft(), game::level, game::player, specs);
            debugWorld = ModernDebugWorld.bind(host, members,
                    game.minecraft());
            boxes = ModernEntityBoxes.bind(host, members,
                    game.minecraft(), specs);
            postInputs = PostInputs.bind(host, members, game.minecraft(), game::player);
            inventory = InventoryPolicy.bind(host, members, game.minecraft(), specs);
            nickname = ModernNickname.bind(host, members, game::player, specs);
            nametag = ModernNametag.bind(host, members, game.minecraft(), game::player, specs);
            // The screenshot object is not given specs, so its capture hook and its success hook are
            // appended here explicitly.
            specs.add(screenshot.hook(host.releaseId()));
            specs.add(screenshot.successHook(host.releaseId()));
            items = NativeItemRenderer.bind(host.releaseId(), members, specs);
            handPoses = LegacyHandPoses.bind(host, members, game.minecraft(), game::player, game::isScreenOpen, specs);
            connections = new ModernConnections(host, members, specs);
            calculator = ModernCalculator.bind(host, members, specs);
            overlays.addHooks(host.releaseId(), specs);
            sound = SoundPlayback.bind(host, members, specs);
            specs.add(tilt.hook(host.releaseId()));
            specs.add(locator.hook(host.releaseId()));
            rawInput = VanillaRawInput.bind(host, members, game.minecraft(), work -> Mc261Session.onClient(
                    game.clientThread(), work));
            // The sprint gate is true only when a level is loaded, the player is in a world and no
            // screen is open; for example, opening any screen makes it false even inside a world.
            toggleSprint = ToggleSprint.bind(host, members, game.minecraft(), () ->
                    game.level() != null && game.isInWorld() && !game.isScreenOpen(), specs);
            selection = ModernSelection.bind(host, members, specs);
            guiScale = ModernGuiScale.bind(host, members, game.minecraft(), game.clientThread(), specs);
            chat = ModernChat.bind(host, members, game.minecraft(), specs);
            incomingChat = ModernIncomingChat.bind(host, names, members, specs);
            actionBar = ModernActionBar.bind(host, members, game.minecraft(), game::guiScale, specs);
            itemUse = ModernItemUse.bind(host, members, game.minecraft(), game::level, game::player, specs);
            titles = ModernTitles.bind(host, members, game.minecraft(), game::guiScale, specs);
            // this::withFrame and this::render are safe to hand out during construction because render
            // was already assigned near the top of the constructor.
            bossFeed = ModernBossFeed.bind(host, members, this::withFrame, this::render, specs);
            debugRows = ModernDebugRows.bind(host, members, specs);
            subtitles = ModernSubtitles.bind(host, members, game.minecraft(),
                    game::level, game::player, specs);
            knockback = ModernKnockback.bind(host, members, game::player, game.clientThread(), specs);
            reticle.bind(host, members, game::player, this::withFrame, this::render, specs);
            menuStyle.bind(host, names, "mc261", game::guiScale, render::withCallerPose, this::render, specs);
            killSounds = ModernKillSounds.bind(host, members, game.minecraft(), game::level, game::player, specs);
            sidebar = ModernSidebar.bind(host, members, game::level, game::player, specs);
            hypixelChat = ModernHypixelChat.bind(host, members, game.minecraft(), game::level, specs);
            // The world overlay is optional; missing symbols are logged and leave it null.
            ModernWorldOverlay candidate = null;
            try {
                candidate = new ModernWorldOverlay(host.releaseId(), members, game::level);
                // When waypoints exists, the overlay registers its hud-aware hook, which consults
                // waypoints::hudHidden; without it, the plain hook is used.
                specs.add(waypoints == null ? candidate.hook() : candidate.hudHook(waypoints::hudHidden));
            } catch (UnresolvedSymbolException e) { host.log("World overlay unavailable", e); }
            overlay = candidate;
            waila = ModernWaila.bind(host, members, game.minecraft(), game::level, game::player);
            // Markers, health labels and tnt labels receive the overlay, nametag and waypoints fields
            // as they stand here, any of which may be null, so these three must stay below the code
            // that assigns those fields.
            markers = ModernMarkers.bind(host, members, game.minecraft(), overlay);
            healthLabels = ModernHealthLabels.bind(
                    host, members, game.minecraft(), game::level, game::player, nametag,
                    render.textures(), specs);
            tntLabels = ModernTntLabels.bind(
                    host, members, game.minecraft(), waypoints, overlay);
            // Local emotes are optional like the world overlay: if construction throws, none of its
            // three hooks are added and the field stays null.
            Mc261Emotes local = null;
            try {
                local = new Mc261Emotes(members, game, input);
                specs.add(local.extractHook());
                specs.add(local.hook());
                specs.add(local.screenHook());
            } catch (UnresolvedSymbolException unavailable) {
                host.log("26.1.x local emotes unavailable", unavailable);
            }
            emotes = local;
            // Remote emotes are tried only after local emotes exist; a failure here is logged and
            // leaves the local emote backend in place.
            if (emotes != null) {
                try { emotes.bindRemote(members);
                } catch (UnresolvedSymbolException unavailable) {
                    host.log("26.1.x remote emotes unavailable", unavailable);
                }
            }
            look = CameraLook.bind(host, names, members, game.minecraft(), game::player, game::level,
                    game::isScreenOpen, specs);
            zoom = Zoom26.bind(host, members, game.minecraft(),
                    dispatch::gameplayPlayer, input::reset, false, specs);
            // The field-of-view part of zoom is bound only when zoom itself bound, and it adds its own
            // hook specifications to the same list.
            if (zoom != null) zoom.bindFov(host, members, specs);
            cui = ModernCuiFeed.bind(host, names, game.minecraft(), game::level, specs);
            replay = PacketTap.bind(host, names, game.minecraft(), specs);
            // Wearables are opened with the render backend's textures and then handed back to that
            // backend, so the render backend can draw them.
            wearables = WearableRuntime.open(host, names, game::player, render.textures(), specs);
            render.bindWearables(wearables);
            HookInstaller installer;
            // Chooses the installer from the host's loader name: "fabric" and "quilt" share
            // FabricHooks, which also gets the client thread, "forge" and "neoforge" share
            // RenderEventHooks.withGeneratedScreen, and any other string falls to ModernHookInstaller;
            // every installer receives the completed specs list.
            switch (host.loader()) {
                case "fabric", "quilt" ->
                        installer = new FabricHooks(host, names, game.clientThread(), specs);
                case "forge", "neoforge" ->
                        installer = RenderEventHooks.withGeneratedScreen(host, names, specs);
                default ->
                        installer = new ModernHookInstaller(host, names, specs);
            }
            hooks = installer;
        } catch (Throwable failure) {
            // A failure in any bind after the renderer is built closes it before it propagates.
            render.close();
            throw failure;
        }
    }

    @Override public RenderBackend render() { return render; }

    @Override public HookInstaller hooks() { return hooks; }

    /**
     * Delegates directly to the render backend, which builds the frame from the extractor and
     * partial tick.
     */
    @Override public Frame frame(Object extractor, float partialTicks) { return render.frame(extractor, partialTicks); }

    @Override
    public void withFrame(Object extractor, float partialTicks, Consumer<Frame> callback) {
        render.withFrame(extractor, partialTicks, callback);
    }

    @Override
    public void ownedScreenEvents(Supplier<?> currentScreen, FabricClientEvents.Screen draw) {
        // Only the Fabric-style installer handles owned screen events; with any other installer
        // this call does nothing.
        if (hooks instanceof FabricHooks fabric) fabric.ownedScreenEvents(currentScreen, draw);
    }

    @Override public void bindBadges(ProviderBadges badges) {
        // Does nothing when local emotes failed to bind, since badges are forwarded only to the
        // emote backend.
        if (emotes != null) emotes.bindBadges(badges);
    }
    @Override public void onInputReset(Runnable reset) {
        // Wraps the caller's runnable so that frame history, emote state and zoom are reset first,
        // each only if bound, and the caller's reset runs last; a null reset is allowed and just
        // skipped.
        dispatch.onInputReset(() -> {
            if (history != null) history.reset();
            if (emotes != null) emotes.invalidate();
            if (zoom != null) zoom.reset();
            if (reset != null) reset.run();
        });
    }

    /**
     * Checks run top to bottom and the first match wins, so order matters where one backend serves
     * several types or decides through its own predicate. Most branches need the backend to be
     * non-null plus one or more named hooks reported active by the installer. For example,
     * WaypointAccess needs waypoints, playtime and overlay all bound and the worldOverlay, hud,
     * key and tick hooks all active; if any one of them fails, the request falls through and ends
     * up empty.
     */
    @Override public <T> Optional<T> feature(Class<T> type) {
        // ofNullable turns a null postInputs into an empty result instead of throwing.
        if (type == WorldPostInputs.class) return Optional.ofNullable(postInputs).map(type::cast);
        // Both post types resolve to the same object from history.postEffects, and ofNullable
        // covers that method returning null.
        if ((type == WorldPostEffects.class || type == WorldPostFrames.class) && history != null) return Optional.ofNullable(history.postEffects(hooks)).map(type::cast);
        // Frame history itself is exposed only when it reports itself available for the current
        // installer.
        if (type == WorldFrameHistory.class && history != null && history.available(hooks)) return Optional.of(type.cast(history));
        if (type == PlaytimeAccess.class && playtime != null) return Optional.of(type.cast(playtime));
        if (type == LocatorTeammates.class && teammates != null) return Optional.of(type.cast(teammates));
        if (type == TeamViewAccess.class && teamView != null) return Optional.of(type.cast(teamView));
        if (type == WaypointAccess.class && waypoints != null && playtime != null && overlay != null
                && hooks.active("worldOverlay") && hooks.active("hud") && hooks.active("key") && hooks.active("tick"))
            return Optional.of(type.cast(waypoints));
        if (type == CrosshairTargetAccess.class && waila != null) return Optional.of(type.cast(waila));
        if (type == SubtitleFeed.class && subtitles != null && hooks.active("audio-subtitles")) return Optional.of(type.cast(subtitles));
        if (type == MinimapSurface.class && minimap != null) return Optional.of(type.cast(minimap));
        // Tnt labels need both the hud and worldOverlay hooks active, since they draw through the
        // overlay they were bound with.
        if (type == TntLabelAccess.class && tntLabels != null && hooks.active("hud") && hooks.active("worldOverlay"))
            return Optional.of(type.cast(tntLabels));
        if (type == DebugWorldAccess.class && debugWorld != null) return Optional.of(type.cast(debugWorld));
        // The overlay answers as a height plane only if it reports support for one and its hook is
        // active.
        if (type == HeightPlane.class && overlay != null && overlay.supportsHeightPlane() && hooks.active("worldOverlay"))
            return Optional.of(type.cast(overlay));
        if (type == WorldMarkers.class && markers != null && markers.available(hooks)) return Optional.of(type.cast(markers));
        // Entity boxes need their own availability plus a bound overlay with its hook active,
        // because they are drawn through the world overlay.
        if (type == EntityBoxesAccess.class && boxes != null && boxes.available(hooks) && overlay != null && hooks.active("worldOverlay"))
            return Optional.of(type.cast(boxes));
        // Casting null passes, so ofNullable turns a null tooltips result into an empty Optional.
        if (type == ScrollableTooltipAccess.class && inventory != null) return Optional.ofNullable(type.cast(inventory.tooltips(hooks)));
        // The same health-label backend serves both the health indicator and target HUD types
        // under one availability check.
        if ((type == HealthIndicatorAccess.class || type == TargetHudAccess.class) && healthLabels != null && healthLabels.available(hooks)) return Optional.of(type.cast(healthLabels));
        if (type == NametagAccess.class && nametag != null && nametag.available(hooks)) return Optional.of(type.cast(nametag));
        if (type == NicknameAccess.class && nickname != null && nickname.available(hooks)) return Optional.of(type.cast(nickname));
        if (type == InventoryPresentation.class && inventory != null && inventory.available(hooks)) return Optional.of(type.cast(inventory));
        if (type == BlockSelectionAccess.class && selection != null && hooks.active("block-selection")) return Optional.of(type.cast(selection));
        // The same chat backend serves both chat access and the display filter.
        if ((type == ChatAccess.class || type == DisplayChatFilter.class) && chat != null && chat.available(hooks)) return Optional.of(type.cast(chat));
        if (type == IncomingChat.class && incomingChat != null && incomingChat.available(hooks)) return Optional.of(type.cast(incomingChat));
        if (type == TitleStyleAccess.class && titles != null && hooks.active("titles")) return Optional.of(type.cast(titles));
        if (type == ActionBarAccess.class && actionBar != null && hooks.active("action-bar")) return Optional.of(type.cast(actionBar));
        if (type == ItemUseFeed.class && itemUse != null && hooks.active("local-item-use")) return Optional.of(type.cast(itemUse));
        if (type == BossFeed.class && bossFeed != null && hooks.active("bossbar")) return Optional.of(type.cast(bossFeed));
        if (type == DebugRowsAccess.class && debugRows != null && hooks.active("debug-rows")) return Optional.of(type.cast(debugRows));
        if (type == G2mKnockback.class && knockback != null && knockback.available(hooks)) return Optional.of(type.cast(knockback));
        // The reticle needs no null check because it is created with the field, so only the
        // custom-crosshair hook decides.
        if (type == ReticleAccess.class && hooks.active("custom-crosshair")) return Optional.of(type.cast(reticle));
        if (type == MenuStyleAccess.class && menuStyle.available(hooks)) return Optional.of(type.cast(menuStyle));
        if (type == G2mKillSounds.class && killSounds != null && hooks.active("kill-sounds-attack")) return Optional.of(type.cast(killSounds));
        // One chat backend serves both message types, gated by the hypixel.systemChat hook.
        if ((type == HypixelMessages.class || type == HypixelAnnouncements.class)
                && hypixelChat != null && hooks.active("hypixel.systemChat")) return Optional.of(type.cast(hypixelChat));
        // The same sidebar backend answers two types: the first needs only a bound backend, while
        // SidebarAccess below also needs the scoreboard-sidebar hook active.
        if (type == HypixelSidebar.class && sidebar != null) return Optional.of(type.cast(sidebar));
        if (type == SidebarAccess.class && sidebar != null && hooks.active("scoreboard-sidebar")) return Optional.of(type.cast(sidebar));
        // Each request refreshes the screenshot capabilities as a side effect: success reporting
        // follows the screenshot-success hook, and the hud capability needs the hud hook active
        // and a bound waypoints backend.
        if (type == ScreenshotAccess.class && hooks.active("screenshot-directory")) {
            screenshot.capabilities(hooks.active("screenshot-success"),
                    hooks.active("hud") && waypoints != null);
            return Optional.of(type.cast(screenshot));
        }
        if ((type == CombatFeed.class || type == MeleeObservation.class)
                && combat != null && hooks.active("local-melee-attack")) return Optional.of(type.cast(combat));
        // Fly boost is part of toggle sprint, so both the sprint backend and its fly-boost object
        // must exist and report available.
        if (type == FlyBoostAccess.class && toggleSprint != null && toggleSprint.flyBoost() != null
                && toggleSprint.flyBoost().available(hooks)) return Optional.of(type.cast(toggleSprint.flyBoost()));
        if (type == RawInputAccess.class && rawInput != null) return Optional.of(type.cast(rawInput));
        if (type == ToggleSprintAccess.class && toggleSprint != null && toggleSprint.available(hooks)) return Optional.of(type.cast(toggleSprint));
        // The item renderer decides through its own supports predicate for any type, so a type it
        // claims never reaches the branches below; the same holds for the camera look check
        // further down.
        if (items != null && items.supports(type, hooks)) return Optional.of(type.cast(items));
        if (type == LegacyHandAccess.class && handPoses != null && handPoses.available(hooks)) return Optional.of(type.cast(handPoses));
        if (type == TextFieldCalculator.class && calculator != null && hooks.active("text-field-calculator")) return Optional.of(type.cast(calculator));
        if (type == ServerConnections.class && connections.available(hooks)) return Optional.of(type.cast(connections));
        if (type == ScreenOverlayAccess.class && overlays.available(hooks)) return Optional.of(type.cast(overlays));
        if (type == SoundVolumeAccess.class && sound != null && sound.available(hooks)) return Optional.of(type.cast(sound));
        if (type == DamageTiltAccess.class && hooks.active("damage-tilt-strength")) return Optional.of(type.cast(tilt));
        if (type == LocatorBarAccess.class && hooks.active("locator-presence")) return Optional.of(type.cast(locator));
        if (look != null && look.provides(type, hooks)) return Optional.of(type.cast(look));
        if (type == G2mGuiScale.class && guiScale != null && guiScale.available(hooks)) return Optional.of(type.cast(guiScale));
        // The field-of-view object comes from zoom, so zoom, its fov and that fov's own
        // availability are all required.
        if (type == WorldFovAccess.class && zoom != null
                && zoom.fov() != null && zoom.fov().available(hooks)) return Optional.of(type.cast(zoom.fov()));
        if (type == CameraZoomAccess.class && zoom != null && zoom.available(hooks)) return Optional.of(type.cast(zoom));
        // Emotes need all three of their own hooks plus the shared key, pointer and tick hooks to
        // be active.
        if (type == LocalEmotes.class && emotes != null && hooks.active("local-player-pose")
                && hooks.active("local-emote-extract") && hooks.active("local-emote-screen")
                && hooks.active("key") && hooks.active("pointer") && hooks.active("tick"))
            return Optional.of(type.cast(emotes));
        // The rewind object is obtained from the packet tap for the current installer, and
        // ofNullable covers a null result.
        if (type == RewindAccess.class && replay != null) return Optional.ofNullable(type.cast(replay.rewind(hooks)));
        if (type == CuiFeed.class && cui != null && cui.available(hooks)) return Optional.of(type.cast(cui));
        // The packet tap object serves both capture selection and packet tapping under the same
        // availability check.
        if (type == ReplayCaptureSelection.class && replay != null && replay.available(hooks)) return Optional.of(type.cast(replay));
        if (type == ReplayPacketTap.class && replay != null && replay.available(hooks)) return Optional.of(type.cast(replay));
        if (type == PlayerWearables.class && wearables != null && wearables.available(hooks)) return Optional.of(type.cast(wearables));
        // The wardrobe preview is returned without any hook check.
        if (type == WardrobePreview.class) return Optional.of(type.cast(wardrobe));
        if (type == WorldOverlay.class && overlay != null && hooks.active("worldOverlay")) return Optional.of(type.cast(overlay));
        // Reached for unknown types and for known types whose backend failed to bind or whose
        // hooks are inactive.
        return Optional.empty();
    }

    /**
     * Storing the playback makes the replay-entity-tick hook and the supplier shared at
     * construction see it from now on; passing null clears it and skips the gate.
     */
    @Override public void bindPlayback(ModernPlayback playback) {
        this.playback = playback;
        // The gate is a supplier, so the playback asks the installer at call time whether the
        // replay-entity-tick hook is active.
        if (playback != null) playback.entityIterationGate(
                () -> hooks.active("replay-entity-tick"));
    }

    @Override
    public void close() {
        // Undoes what callers attached after construction: listeners, policies, renderers, styles
        // and filters are set to null, each bound backend is checked first, and field-initialized
        // objects are reset without checks.
        if (subtitles != null) subtitles.setListener(null);
        if (toggleSprint != null) toggleSprint.hold(false, false);
        // Scales are reset to zero on both arguments; toggle sprint above is called with false for
        // both of its arguments.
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
        // Drops the reset wrapper installed by onInputReset, so later input resets no longer touch
        // history, emotes or zoom.
        dispatch.onInputReset(null);
        if (zoom != null) zoom.setPolicy(null);
        if (emotes != null) { emotes.remoteEnabled(false); emotes.sampler(null); }
        if (markers != null) markers.onDraw(null);
        // The overlay and then the render backend are closed last, after everything that may draw
        // through them has been detached.
        if (overlay != null) overlay.close();
        render.close();
    }
}
