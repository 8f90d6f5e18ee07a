/*
 * Builds and holds every per-release game feature adapter for this client release, then answers
 * lookups for them. The constructor binds each component against the host, a shared
 * MemberBindings, and the game, and most bind calls append their HookSpec entries to one shared
 * specs list. Once every spec is collected, one HookInstaller is chosen from the loader and handed
 * the whole list. feature maps a requested port interface to a component only when that component
 * was bound and the hooks it needs report active. close clears the listeners and policies the
 * components hold. The playback and callbacks.zoom fields are filled in after their hooks are
 * built and are read at run time.
 */
package neutron.adapter.mc12111.hooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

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
import neutron.adapter.common.loader.fabric.FabricHooks;
import neutron.adapter.common.loader.fabric.FabricNames;
import neutron.adapter.common.loader.neoforge.RenderEventHooks;
import neutron.adapter.common.motionblur.Mc12111FrameHistory;
import neutron.adapter.common.posteffects.PostInputs;
import neutron.adapter.common.replay.play.ModernPlayback;
import neutron.adapter.common.replay.record.PacketTap;
import neutron.adapter.common.visual.ModernGuiScale;
import neutron.adapter.common.visual.ModernZoom;
import neutron.adapter.common.world.ModernCombat;
import neutron.adapter.common.world.ModernCuiFeed;
import neutron.adapter.common.world.ModernDebugWorld;
import neutron.adapter.common.world.ModernEntityBoxes;
import neutron.adapter.common.world.ModernHealthLabels;
import neutron.adapter.common.world.ModernLocatorTeammates;
import neutron.adapter.common.world.ModernMarkers;
import neutron.adapter.common.world.ModernMinimapSurface;
import neutron.adapter.common.world.ModernTeamView;
import neutron.adapter.common.world.ModernTntLabels;
import neutron.adapter.common.world.ModernWaila;
import neutron.adapter.common.world.ModernWaypoints;
import neutron.adapter.common.world.ModernWorldOverlay;
import neutron.adapter.mc12111.game.Mc12111Game;
import neutron.adapter.mc12111.game.Mc12111Session;
import neutron.adapter.mc12111.game.ReleaseBackends;
import neutron.adapter.mc12111.render.Mc12111Renderer;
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
 * Implements ReleaseBackends for this release. Components whose bind can fail or return nothing
 * are nullable fields, so every read in feature and close checks for null. The few created eagerly
 * with new are never null.
 */
public final class Mc12111Backends implements ReleaseBackends {
    private final Mc12111Game game;
    private final Mc12111Renderer renderer;
    /**
     * Owns the hook callback table and the zoom field, which the constructor assigns only after
     * callbacks itself exists.
     */
    private final Mc12111Hooks callbacks;
    private final PostInputs postInputs;
    private final ModernNametag nametag;
    private final ModernHealthLabels healthLabels;
    private final ModernNickname nickname;
    private final InventoryPolicy inventory;
    /**
     * Not final, but the shown code assigns it only once, in the constructor.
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
     * Eager instances such as this one are built before any binding happens. For that reason
     * feature and close use them without null checks.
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
    private final Mc12111Emotes emotes;
    private final ModernCuiFeed cui;
    private final PacketTap replay;
    /**
     * Starts null and is set only through bindPlayback. The hook lambdas read it through a
     * supplier or directly, so a later binding takes effect without rebuilding any hook.
     */
    private ModernPlayback playback;
    /**
     * Chosen at the very end of the constructor from the loader type. feature passes it to every
     * availability check.
     */
    private final HookInstaller hooks;
    /**
     * May be null. onInputReset, feature and close all check for that before using it.
     */
    private final Mc12111FrameHistory history;

    /**
     * Binding order matters here. Every bind that appends to specs must finish before the
     * installer is created at the end. Components that depend on others, such as teamView on
     * waypoints or healthLabels on nametag and the renderer, must come after those. Reflective
     * failures from the early binds escape directly. Failures inside the final try block first
     * release markers and overlay.
     */
    public Mc12111Backends(
        Host host,
        NameResolver names,
        Mc12111Game game,
        ModernInput input
    )
        throws ReflectiveOperationException {
        this.game = game;
        // One MemberBindings instance is shared by every bind below, so they all resolve members
        // through the same host and name resolver.
        var bindings = new MemberBindings(host, names);
        // Bound first, with no hooks of its own. feature returns it for WardrobePreview without
        // any availability gate.
        wardrobe = ModernWardrobePreview.bind(
            host,
            bindings,
            game.minecraft()
        );
        // callbacks is passed this backend so its hooks can reach the components created later in
        // this constructor.
        callbacks = new Mc12111Hooks(
            bindings,
            game.minecraft(),
            game,
            input,
            this
        );
        // The callback table is copied into a mutable ArrayList because nearly every bind below
        // appends to it.
        ArrayList<HookSpec> specs = new ArrayList<>(callbacks.table(host.loader()));
        // Playback hooks are registered now but resolve playback lazily through the supplier,
        // because the playback object only arrives later through bindPlayback.
        ModernPlayback.shareHooks(
            specs,
            host.releaseId(),
            () -> playback
        );
        // Adds a hook on the client level's entity tick. It overwrites args[0] with a boolean:
        // true only when playback is bound and skipHeldEntityTick accepts the original argument.
        // For example, before bindPlayback runs, playback is null and args[0] always becomes
        // false.
        specs.add(
            new HookSpec(
                "replay-entity-tick",
                "net/minecraft/client/multiplayer/ClientLevel#tickEntities()V",
                HookSpec.Site.REPLAY_ENTITY_ITERATION,
                1,
                List.of(-1),
                false,
                (events, args) -> args[0] =
                    playback != null &&
                        playback.skipHeldEntityTick(args[0])
            )
        );
        // Frame history registers its own hooks in specs and may come back null. Dependants check
        // for that.
        history = Mc12111FrameHistory.bind(
            host,
            bindings,
            game,
            specs
        );
        // The level and player are passed as method references, so each call reads the current
        // world and player rather than ones captured at construction time.
        teammates = ModernLocatorTeammates.bind(
            host,
            bindings,
            game::level,
            game::player
        );
        waypoints = ModernWaypoints.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player
        );
        // Receives waypoints even when it is null. teamView has to cope with that case itself.
        teamView = ModernTeamView.bind(
            host,
            bindings,
            game.minecraft(),
            waypoints
        );
        // When waypoints did not bind, the screenshot code is given a hud-hidden predicate that
        // always answers true. Otherwise it asks waypoints each time.
        screenshot.bind(
            game.minecraft(),
            waypoints == null ? (() -> true) : waypoints::hudHidden
        );
        minimap = ModernMinimapSurface.bind(
            host,
            bindings,
            game.minecraft()
        );
        // The combat feed adds hooks to specs. feature exposes it only once the local-melee-attack
        // hook is active.
        combat = ModernCombat.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player,
            specs
        );
        debugWorld = ModernDebugWorld.bind(
            host,
            bindings,
            game.minecraft()
        );
        boxes = ModernEntityBoxes.bind(
            host,
            bindings,
            game.minecraft(),
            specs
        );
        // Post inputs take no specs and are offered through Optional.ofNullable, so a null result
        // here simply yields an empty lookup.
        postInputs = PostInputs.bind(
            host,
            bindings,
            game.minecraft(),
            game::player
        );
        // InventoryPolicy serves two ports: InventoryPresentation and scrollable tooltips. close
        // detaches it.
        inventory = InventoryPolicy.bind(
            host,
            bindings,
            game.minecraft(),
            specs
        );
        nickname = ModernNickname.bind(
            host,
            bindings,
            game::player,
            specs
        );
        // Bound before the screenshot hooks and healthLabels because healthLabels receives this
        // nametag instance.
        nametag = ModernNametag.bind(
            host,
            bindings,
            game.minecraft(),
            game::player,
            specs
        );
        // The screenshot component contributes two specs: one for the directory and one for
        // success. feature reads both hook names to decide what it advertises.
        specs.add(screenshot.hook(host.releaseId()));
        specs.add(screenshot.successHook(host.releaseId()));
        items = NativeItemRenderer.bind(
            host.releaseId(),
            bindings,
            specs
        );
        handPoses = LegacyHandPoses.bind(
            host,
            bindings,
            game.minecraft(),
            game::player,
            game::isScreenOpen,
            specs
        );
        connections = new ModernConnections(
            host,
            bindings,
            specs
        );
        calculator = ModernCalculator.bind(
            host,
            bindings,
            specs
        );
        // The eager components append their hooks directly, keyed by the host release id.
        overlays.addHooks(host.releaseId(), specs);
        sound = SoundPlayback.bind(host, bindings, specs);
        specs.add(tilt.hook(host.releaseId()));
        specs.add(locator.hook(host.releaseId()));
        // Raw input work is not run on the caller's thread. It is routed through
        // Mc12111Session.onClient with the game's client thread.
        rawInput = VanillaRawInput.bind(
            host,
            bindings,
            game.minecraft(),
            work -> Mc12111Session.onClient(
                game.clientThread(),
                work
            )
        );
        // Toggle sprint is active only when a level exists, the game reports being in a world, and
        // no screen is open. For example, opening the chat screen makes the predicate false even
        // though a level is loaded.
        toggleSprint = ToggleSprint.bind(
            host,
            bindings,
            game.minecraft(),
            () ->
                game.level() != null &&
                    game.isInWorld() &&
                    !game.isScreenOpen(),
            specs
        );
        selection = ModernSelection.bind(
            host,
            bindings,
            specs
        );
        // GUI scale changes are bound to the client thread. close later calls setScales(0, 0) on
        // this component.
        guiScale = ModernGuiScale.bind(
            host,
            bindings,
            game.minecraft(),
            game.clientThread(),
            specs
        );
        chat = ModernChat.bind(
            host,
            bindings,
            game.minecraft(),
            specs
        );
        incomingChat = ModernIncomingChat.bind(
            host,
            names,
            bindings,
            specs
        );
        actionBar = ModernActionBar.bind(
            host,
            bindings,
            game.minecraft(),
            game::guiScale,
            specs
        );
        itemUse = ModernItemUse.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player,
            specs
        );
        titles = ModernTitles.bind(
            host,
            bindings,
            game.minecraft(),
            game::guiScale,
            specs
        );
        // The boss bar, reticle and menu style draw through this backend's withFrame and render.
        // Those reach the renderer field, which is assigned further down, so the components must
        // not draw before construction completes.
        bossFeed = ModernBossFeed.bind(
            host,
            bindings,
            this::withFrame,
            this::render,
            specs
        );
        debugRows = ModernDebugRows.bind(
            host,
            bindings,
            specs
        );
        subtitles = ModernSubtitles.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player,
            specs
        );
        knockback = ModernKnockback.bind(
            host,
            bindings,
            game::player,
            game.clientThread(),
            specs
        );
        reticle.bind(
            host,
            bindings,
            game::player,
            this::withFrame,
            this::render,
            specs
        );
        // Menu style resolves names itself and is given the literal release label used across this
        // adapter.
        menuStyle.bind(
            host,
            names,
            "mc12111",
            game::guiScale,
            this::withFrame,
            this::render,
            specs
        );
        killSounds = ModernKillSounds.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player,
            specs
        );
        sidebar = ModernSidebar.bind(
            host,
            bindings,
            game::level,
            game::player,
            specs
        );
        look = CameraLook.bind(
            host,
            names,
            bindings,
            game.minecraft(),
            game::player,
            game::level,
            game::isScreenOpen,
            specs
        );
        hypixelChat = ModernHypixelChat.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            specs
        );
        // Zoom is stored in a field of callbacks, not here, because callbacks was built before
        // zoom could be bound. Zoom is given input::reset and the current window supplier from
        // callbacks.
        callbacks.zoom = ModernZoom.bind(
            host,
            bindings,
            game.minecraft(),
            game::player,
            input::reset,
            callbacks::currentWindow,
            specs
        );
        // The FOV part of zoom is bound only when zoom itself is bound. Both feature and close
        // test zoom and zoom.fov() separately.
        if (callbacks.zoom != null) callbacks.zoom.bindFov(
            host,
            bindings,
            specs
        );
        // A local variable lets overlay stay final while the construction may fail. An
        // UnresolvedSymbolException is logged and leaves overlay null instead of aborting the
        // whole backend.
        ModernWorldOverlay option = null;
        try {
            option = new ModernWorldOverlay(
                "1.21.11",
                bindings,
                game::level
            );
            // Without waypoints, the overlay uses its plain hook. With waypoints, it uses a HUD
            // hook that consults waypoints::hudHidden on each call.
            specs.add(
                waypoints == null
                ? option.hook()
                : option.hudHook(waypoints::hudHidden)
            );
        } catch (UnresolvedSymbolException unavailable) {
            host.log(
                "1.21.11 world overlays unavailable",
                unavailable
            );
        }
        overlay = option;
        waila = ModernWaila.bind(
            host,
            bindings,
            game.minecraft(),
            game::level,
            game::player
        );
        // Markers and TNT labels are given overlay even when it is null, so they must work without
        // a world overlay.
        markers = ModernMarkers.bind(
            host,
            bindings,
            game.minecraft(),
            overlay
        );
        tntLabels = ModernTntLabels.bind(
            host,
            bindings,
            game.minecraft(),
            waypoints,
            overlay
        );
        // Same pattern as the overlay. If the local emote hooks cannot be resolved, the failure is
        // logged and emotes stays null. In that case its three specs are never added.
        Mc12111Emotes local = null;
        try {
            local = new Mc12111Emotes(bindings, game, input);
            specs.add(local.extractHook());
            specs.add(local.hook());
            specs.add(local.screenHook());
        } catch (UnresolvedSymbolException unavailable) {
            host.log(
                "1.21.11 local emotes unavailable",
                unavailable
            );
        }
        emotes = local;
        // Remote emote binding is optional on top of local emotes. A failure here is logged and
        // the local emotes stay usable.
        if (emotes != null) try {
            emotes.bindRemote(bindings);
        } catch (UnresolvedSymbolException unavailable) {
            host.log(
                "1.21.11 remote emotes unavailable",
                unavailable
            );
        }
        // Everything from the renderer to the installer sits in one try. Any failure, including
        // Error, calls markers.onDraw(null) and overlay.close(), closes the renderer once made and
        // is then rethrown unchanged.
        Mc12111Renderer created = null;
        try {
            renderer = created = new Mc12111Renderer(
                host,
                names,
                game.minecraft(),
                game.assets()
            );
            // Needs both the nametag bound above and the renderer's textures, which is why it sits
            // after the renderer is created.
            healthLabels = ModernHealthLabels.bind(
                host,
                bindings,
                game.minecraft(),
                game::level,
                game::player,
                nametag,
                renderer.textures(),
                specs
            );
            cui = ModernCuiFeed.bind(
                host,
                names,
                game.minecraft(),
                game::level,
                specs
            );
            replay = PacketTap.bind(
                host,
                names,
                game.minecraft(),
                specs
            );
            // The wearable runtime shares the renderer's textures and is then handed back to the
            // renderer through bindWearables.
            wearables = WearableRuntime.open(
                host,
                names,
                game::player,
                renderer.textures(),
                specs
            );
            renderer.bindWearables(wearables);
            // The specs list is complete here and goes to exactly one installer. FabricNames
            // selects FabricHooks. The neoforge and forge loaders wrap a ModernHookInstaller in
            // RenderEventHooks, passing callbacks::hud only for neoforge and null for forge. Any
            // other loader uses a plain ModernHookInstaller.
            if (names instanceof FabricNames) hooks =
                new FabricHooks(
                    host,
                    names,
                    game.clientThread(),
                    specs
                );
            else if ("neoforge".equals(host.loader()) || "forge".equals(host.loader())) {
                var neo = "neoforge".equals(host.loader());
                hooks = new RenderEventHooks(
                    host,
                    new ModernHookInstaller(
                        host,
                        names,
                        specs
                    ),
                    neo ? callbacks::hud : null,
                    null
                );
            } else hooks = new ModernHookInstaller(
                host,
                names,
                specs
            );
        } catch (
            ReflectiveOperationException | RuntimeException | Error failure
        ) {
            // Undoes the two registrations made before this block that hold draw callbacks or
            // resources. Then the original failure propagates.
            if (markers != null) markers.onDraw(null);
            if (overlay != null) overlay.close();
            if (created != null) created.close();
            throw failure;
        }
    }

    @Override
    public void bindBadges(ProviderBadges badges) {
        if (emotes != null) emotes.bindBadges(badges);
    }

    @Override
    public void onInputReset(Runnable reset) {
        callbacks.onInputReset(
            () -> {
                if (history != null) history.reset();
                if (emotes != null) emotes.invalidate();
                reset.run();
            }
        );
    }

    @Override
    public RenderBackend render() {
        return renderer;
    }

    @Override
    public HookInstaller hooks() {
        return hooks;
    }

    @Override
    public void withFrame(
        Object graphics,
        float partial,
        Consumer<Frame> callback
    ) {
        renderer.withFrame(
            graphics,
            partial,
            game.size(),
            game.guiScale(),
            callback
        );
    }

    @Override
    public <T> Optional<T> feature(Class<T> type) {
        // Not gated on any hook. A null postInputs becomes an empty result through ofNullable.
        if (type == WorldPostInputs.class) return Optional.ofNullable(
            postInputs
        ).map(type::cast);
        // Both post-effect ports are served by whatever history.postEffects returns for this
        // installer, and that may be null.
        if (
            (type == WorldPostEffects.class ||
                type == WorldPostFrames.class) &&
                history != null
        ) return Optional.ofNullable(
            history.postEffects(hooks)
        ).map(type::cast);
        // History itself is offered only when it reports being available for the installed hooks.
        if (
            type == WorldFrameHistory.class &&
                history != null &&
                history.available(hooks)
        ) return Optional.of(type.cast(history));
        if (
            type ==
                LocatorTeammates.class &&
                teammates != null
        ) return Optional.of(type.cast(teammates));
        if (
            type ==
                TeamViewAccess.class &&
                teamView != null
        ) return Optional.of(type.cast(teamView));
        // Waypoints need the most: the game must offer PlaytimeAccess, the world overlay must
        // exist, and the worldOverlay, hud, key and tick hooks must all be active. If any one is
        // missing, the lookup is empty.
        if (
            type ==
                WaypointAccess.class &&
                waypoints != null &&
                game.feature(
                    PlaytimeAccess.class
                ).isPresent() &&
                overlay != null &&
                hooks.active("worldOverlay") &&
                hooks.active("hud") &&
                hooks.active("key") &&
                hooks.active("tick")
        ) return Optional.of(type.cast(waypoints));
        if (
            type ==
                CrosshairTargetAccess.class &&
                waila != null
        ) return Optional.of(type.cast(waila));
        if (
            type ==
                SubtitleFeed.class &&
                subtitles != null &&
                hooks.active("audio-subtitles")
        ) return Optional.of(type.cast(subtitles));
        if (
            type ==
                MinimapSurface.class &&
                minimap != null
        ) return Optional.of(type.cast(minimap));
        // TNT labels are gated on hud and worldOverlay being active, even though overlay may be
        // null.
        if (
            type ==
                TntLabelAccess.class &&
                tntLabels != null &&
                hooks.active("hud") &&
                hooks.active("worldOverlay")
        ) return Optional.of(type.cast(tntLabels));
        if (
            type ==
                DebugWorldAccess.class &&
                debugWorld != null
        ) return Optional.of(type.cast(debugWorld));
        // The height plane is served by the overlay object itself, and only when that overlay
        // reports support for it.
        if (
            type == HeightPlane.class &&
                overlay != null &&
                overlay.supportsHeightPlane() &&
                hooks.active("worldOverlay")
        ) return Optional.of(type.cast(overlay));
        if (
            type ==
                WorldMarkers.class &&
                markers != null &&
                markers.available(hooks)
        ) return Optional.of(type.cast(markers));
        // Entity boxes need their own hooks plus an existing, active world overlay.
        if (
            type ==
                EntityBoxesAccess.class &&
                boxes != null &&
                boxes.available(hooks) &&
                overlay != null &&
                hooks.active("worldOverlay")
        ) return Optional.of(type.cast(boxes));
        // Tooltips come from a separate object that inventory builds for the installer. A null
        // result gives an empty Optional.
        if (
            type ==
                ScrollableTooltipAccess.class &&
                inventory != null
        ) return Optional.ofNullable(
            type.cast(inventory.tooltips(hooks))
        );
        // One object answers both the health indicator and target HUD ports.
        if (
            (type == HealthIndicatorAccess.class ||
                type == TargetHudAccess.class) &&
                healthLabels != null &&
                healthLabels.available(hooks)
        ) return Optional.of(type.cast(healthLabels));
        if (
            type ==
                NametagAccess.class &&
                nametag != null &&
                nametag.available(hooks)
        ) return Optional.of(type.cast(nametag));
        if (
            type ==
                NicknameAccess.class &&
                nickname != null &&
                nickname.available(hooks)
        ) return Optional.of(type.cast(nickname));
        if (
            type ==
                InventoryPresentation.class &&
                inventory != null &&
                inventory.available(hooks)
        ) return Optional.of(type.cast(inventory));
        if (
            type ==
                BlockSelectionAccess.class &&
                selection != null &&
                hooks.active("block-selection")
        ) return Optional.of(type.cast(selection));
        // The same chat object serves both ChatAccess and DisplayChatFilter.
        if (
            (type == ChatAccess.class ||
                type == DisplayChatFilter.class) &&
                chat != null &&
                chat.available(hooks)
        ) return Optional.of(type.cast(chat));
        if (
            type ==
                IncomingChat.class &&
                incomingChat != null &&
                incomingChat.available(hooks)
        ) return Optional.of(type.cast(incomingChat));
        if (
            type ==
                TitleStyleAccess.class &&
                titles != null &&
                hooks.active("titles")
        ) return Optional.of(type.cast(titles));
        if (
            type ==
                ActionBarAccess.class &&
                actionBar != null &&
                hooks.active("action-bar")
        ) return Optional.of(type.cast(actionBar));
        if (
            type ==
                ItemUseFeed.class &&
                itemUse != null &&
                hooks.active("local-item-use")
        ) return Optional.of(type.cast(itemUse));
        if (
            type ==
                BossFeed.class &&
                bossFeed != null &&
                hooks.active("bossbar")
        ) return Optional.of(type.cast(bossFeed));
        if (
            type ==
                DebugRowsAccess.class &&
                debugRows != null &&
                hooks.active("debug-rows")
        ) return Optional.of(type.cast(debugRows));
        if (
            type ==
                G2mKnockback.class &&
                knockback != null &&
                knockback.available(hooks)
        ) return Optional.of(type.cast(knockback));
        // The reticle is never null, so only its hook is checked.
        if (
            type ==
                ReticleAccess.class &&
                hooks.active("custom-crosshair")
        ) return Optional.of(type.cast(reticle));
        if (
            type ==
                MenuStyleAccess.class &&
                menuStyle.available(hooks)
        ) return Optional.of(type.cast(menuStyle));
        if (
            type ==
                G2mKillSounds.class &&
                killSounds != null &&
                hooks.active("kill-sounds-attack")
        ) return Optional.of(type.cast(killSounds));
        // Both message ports share one object and the same system chat hook.
        if (
            (type == HypixelMessages.class ||
                type == HypixelAnnouncements.class) &&
                hypixelChat != null &&
                hooks.active("hypixel.systemChat")
        ) return Optional.of(type.cast(hypixelChat));
        // HypixelSidebar is returned without any hook check. SidebarAccess, on the same object,
        // additionally needs scoreboard-sidebar.
        if (
            type ==
                HypixelSidebar.class &&
                sidebar != null
        ) return Optional.of(type.cast(sidebar));
        if (
            type ==
                SidebarAccess.class &&
                sidebar != null &&
                hooks.active("scoreboard-sidebar")
        ) return Optional.of(type.cast(sidebar));
        // Besides answering, this lookup refreshes the screenshot capabilities each time. Success
        // reporting follows the screenshot-success hook, and the HUD flag is true only with an
        // active hud hook and bound waypoints.
        if (
            type ==
                ScreenshotAccess.class &&
                hooks.active("screenshot-directory")
        ) {
            screenshot.capabilities(
                hooks.active("screenshot-success"),
                hooks.active("hud") && waypoints != null
            );
            return Optional.of(type.cast(screenshot));
        }
        if (
            (type == CombatFeed.class ||
                type == MeleeObservation.class) &&
                combat != null &&
                hooks.active("local-melee-attack")
        ) return Optional.of(type.cast(combat));
        // Fly boost lives inside toggle sprint and is returned as that inner object.
        // toggleSprint.flyBoost() is called up to three times here.
        if (
            type ==
                FlyBoostAccess.class &&
                toggleSprint != null &&
                toggleSprint.flyBoost() != null &&
                toggleSprint.flyBoost().available(hooks)
        ) return Optional.of(type.cast(toggleSprint.flyBoost()));
        if (
            type ==
                RawInputAccess.class &&
                rawInput != null
        ) return Optional.of(type.cast(rawInput));
        if (
            type ==
                ToggleSprintAccess.class &&
                toggleSprint != null &&
                toggleSprint.available(hooks)
        ) return Optional.of(type.cast(toggleSprint));
        // The item renderer decides itself which types it serves, so it is asked with the raw type
        // before the later branches.
        if (
            items != null &&
                items.supports(type, hooks)
        ) return Optional.of(type.cast(items));
        if (
            type ==
                LegacyHandAccess.class &&
                handPoses != null &&
                handPoses.available(hooks)
        ) return Optional.of(type.cast(handPoses));
        if (
            type ==
                TextFieldCalculator.class &&
                calculator != null &&
                hooks.active("text-field-calculator")
        ) return Optional.of(type.cast(calculator));
        // connections is never null after construction, so only its availability is checked.
        if (
            type ==
                ServerConnections.class &&
                connections.available(hooks)
        ) return Optional.of(type.cast(connections));
        if (
            type ==
                ScreenOverlayAccess.class &&
                overlays.available(hooks)
        ) return Optional.of(type.cast(overlays));
        if (
            type ==
                SoundVolumeAccess.class &&
                sound != null &&
                sound.available(hooks)
        ) return Optional.of(type.cast(sound));
        if (
            type ==
                DamageTiltAccess.class &&
                hooks.active("damage-tilt-strength")
        ) return Optional.of(type.cast(tilt));
        if (
            type ==
                LocatorBarAccess.class &&
                hooks.active("locator-presence")
        ) return Optional.of(type.cast(locator));
        // Local emotes need all three emote hooks plus the shared key, pointer and tick hooks.
        if (
            type ==
                LocalEmotes.class &&
                emotes != null &&
                hooks.active("local-player-pose") &&
                hooks.active("local-emote-extract") &&
                hooks.active("local-emote-screen") &&
                hooks.active("key") &&
                hooks.active("pointer") &&
                hooks.active("tick")
        ) return Optional.of(type.cast(emotes));
        // Camera look decides by type, like the item renderer.
        if (
            look != null &&
                look.provides(type, hooks)
        ) return Optional.of(type.cast(look));
        if (
            type ==
                G2mGuiScale.class &&
                guiScale != null &&
                guiScale.available(hooks)
        ) return Optional.of(type.cast(guiScale));
        // Returns the FOV component nested in zoom, not zoom itself. CameraZoomAccess below
        // returns zoom.
        if (
            type ==
                WorldFovAccess.class &&
                callbacks.zoom != null &&
                callbacks.zoom.fov() != null &&
                callbacks.zoom.fov().available(hooks)
        ) return Optional.of(type.cast(callbacks.zoom.fov()));
        if (
            type ==
                CameraZoomAccess.class &&
                callbacks.zoom != null &&
                callbacks.zoom.available(hooks)
        ) return Optional.of(type.cast(callbacks.zoom));
        // Rewind is built per installer and may be null, in which case the result is empty.
        if (
            type ==
                RewindAccess.class &&
                replay != null
        ) return Optional.ofNullable(
            type.cast(replay.rewind(hooks))
        );
        if (
            type ==
                CuiFeed.class &&
                cui != null &&
                cui.available(hooks)
        ) return Optional.of(type.cast(cui));
        // The same packet tap object serves both replay ports under the same availability check.
        if (
            type ==
                ReplayCaptureSelection.class &&
                replay != null &&
                replay.available(hooks)
        ) return Optional.of(type.cast(replay));
        if (
            type ==
                ReplayPacketTap.class &&
                replay != null &&
                replay.available(hooks)
        ) return Optional.of(type.cast(replay));
        if (
            type ==
                PlayerWearables.class &&
                wearables != null &&
                wearables.available(hooks)
        ) return Optional.of(type.cast(wearables));
        // Returned for WardrobePreview without null or hook checks.
        if (
            type ==
                WardrobePreview.class
        ) return Optional.of(type.cast(wardrobe));
        if (
            type ==
                WorldOverlay.class &&
                overlay != null &&
                hooks.active("worldOverlay")
        ) return Optional.of(type.cast(overlay));
        // Reached when the type is unknown or when its gate failed.
        return Optional.empty();
    }

    @Override
    public void bindPlayback(ModernPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void close() {
        if (subtitles != null) subtitles.setListener(null);
        // Calls hold(false, false) on toggle sprint.
        if (toggleSprint != null) toggleSprint.hold(false, false);
        if (guiScale != null) guiScale.setScales(0, 0);
        if (
            callbacks.zoom != null &&
                callbacks.zoom.fov() != null
        ) callbacks.zoom.fov().setPolicy(null);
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
        if (markers != null) markers.onDraw(null);
        if (overlay != null) overlay.close();
        // The renderer is the only component released without a null check, since construction
        // cannot complete without it.
        renderer.close();
    }
}
