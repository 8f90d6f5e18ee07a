/*
 * Attaches optional visual modules one by one on top of a shared HookInstaller, each in its own
 * try block, so one module failing to attach leaves the others working. install creates each
 * module only while its field is null, and some modules depend on a detected shader or terrain
 * owner, the tick hook, the release id or the terrain quad hooks. The accessors expose each
 * attached module as an Optional port, and unavailableReason explains the gaps. Sky and weather
 * are switched on or off on each session tick by refreshPresentation. restore unwinds every module
 * and then the shared hooks, rethrowing the last failure with earlier ones suppressed.
 */
package neutron.adapter.common.visual;

import java.lang.instrument.UnmodifiableClassException;

import neutron.spi.FeatureDiagnostics;
import neutron.spi.Frame;
import neutron.spi.HookInstaller;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.RenderBackend;
import neutron.spi.SessionEvents;
import neutron.spi.port.AtlasAnimationAccess;
import neutron.spi.port.CameraZoomAccess;
import neutron.spi.port.CtmAtlasAccess;
import neutron.spi.port.DynamicLightAccess;
import neutron.spi.port.FogControl;
import neutron.spi.port.FoilColorAccess;
import neutron.spi.port.FoilTintAccess;
import neutron.spi.port.G2mGlint;
import neutron.spi.port.G2mHitColor;
import neutron.spi.port.ItemAnimationAccess;
import neutron.spi.port.MobSizeAccess;
import neutron.spi.port.ParticleAdmission;
import neutron.spi.port.ParticleChangerAccess;
import neutron.spi.port.PotionFoilAccess;
import neutron.spi.port.RenderDetailsAccess;
import neutron.spi.port.ReticleAccess;
import neutron.spi.port.SkyTimeAccess;
import neutron.spi.port.TabStyleAccess;
import neutron.spi.port.TerrainQuadAccess;
import neutron.spi.port.WeatherStyleAccess;
import neutron.spi.port.WorldColorAccess;

/** Optional visual modules layered over the shared manifest session. */
public final class ParticleHooks implements HookInstaller, FeatureDiagnostics {
    private final Host host; private final NameResolver names; private final HookInstaller hooks;
    /**
     * Records why a port is unavailable, keyed by its port interface. Only the dynamic light,
     * terrain quad and connected texture modules write it, and restore clears it.
     */
    private final java.util.Map<Class<?>, String> reasons = new java.util.HashMap<>();
    /**
     * owners stays null until sky or weather attaches, and refreshPresentation does nothing while
     * it is null; restore nulls it again.
     */
    private VisualSession visual; private VisualOwners owners;
    private GlintHooks glint; private AtlasAnimationHooks animations;
    private SkyWeatherHooks sky, weather; private ParticleChangerHooks changer; private HitColorHooks hitColor;
    private ItemAnimationHooks items; private DynamicLightHooks lights; private TabHooks tab; private TabPingFont tabPingFont;
    private TerrainQuadHooks terrain; private CtmAtlasHooks ctm; private WorldColorHooks colors;
    private RenderDetailsHooks details; private FogControlHooks fog; private PotionFoilHooks potions; private FoilColorHooks foil; private MobSizeHooks mobs;

    /** Creates the tab ping font from the renderer and the GUI frame publisher. */
    public void tabPingFont(RenderBackend renderer, GuiFrames frames) {
        // TabHooks receives whatever tabPingFont holds at the moment it is built in install, so
        // this has to be called before install for tab styling to use the font.
        tabPingFont = new TabPingFont(host, renderer, frames);
    }

    /** Draws a frame for the given owner at the given scale. */
    @FunctionalInterface public interface GuiFrames { void draw(Object owner, float scale, java.util.function.Consumer<Frame> frame); }

    public ParticleHooks(Host host, NameResolver names, HookInstaller hooks) {
        this.host = host; this.names = names; this.hooks = hooks;
    }

    /**
     * Each module field is assigned before its own install call, so a failure partway through
     * still lets the matching close method restore what was patched. LinkageError is caught
     * alongside Exception, so missing or mismatched client classes disable only that one module.
     */
    @Override public void install(SessionEvents events) throws Exception {
        // The tick observer is registered first, so presentation refreshes are wired before sky
        // and weather are created further down.
        hooks.install(neutron.adapter.common.events.SessionTicks.observe(events, this::refreshPresentation));
        if (mobs == null) try { mobs = new MobSizeHooks(host, names); mobs.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Mob Size unavailable", unavailable); closeMobs(); }
        if (hitColor == null) try { hitColor = new HitColorHooks(host, names); hitColor.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Hit Color unavailable", unavailable); closeHitColor(); }
        if (tab == null) try { tab = new TabHooks(host, names, tabPingFont); tab.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Tab styling unavailable", unavailable); closeTab(); }
        if (animations == null) try { animations = new AtlasAnimationHooks(host, names); animations.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Atlas animation control unavailable", unavailable); closeAnimations(); }
        if (glint == null) try { glint = new GlintHooks(host, names); glint.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Glint styling unavailable", unavailable); closeGlint(); }
        if (items == null) try { items = new ItemAnimationHooks(host, names); items.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Item animation control unavailable", unavailable); closeItems(); }
        if (potions == null) try { potions = new PotionFoilHooks(host, names); potions.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Potion foil unavailable", unavailable); closePotions(); }
        // Dynamic lights are skipped with a recorded reason when VisualOwners reports a terrain
        // conflict for this feature. An attach failure records a generic reason instead, so
        // unavailableReason always has an answer for this port once install has run.
        if (lights == null) try {
            VisualOwners owners = VisualOwners.detect(host);
            String conflict = owners.terrainConflict(VisualSession.Feature.DYNAMIC_LIGHTS,
                    owners.shader(true));
            if (conflict == null) { lights = new DynamicLightHooks(host, names); lights.install(); }
            else { reasons.put(DynamicLightAccess.class, conflict); host.log("Dynamic lights unavailable: " + conflict); }
        } catch (Exception | LinkageError unavailable) {
            reasons.put(DynamicLightAccess.class, "The world lighting hook could not attach");
            host.log("Dynamic lights unavailable", unavailable); closeLights();
        }
        // The foil colour hooks are attempted only when the release id is exactly 26.3 or 26.4; on
        // other releases foil stays null with no reason recorded.
        if (foil == null && (host.releaseId().equals("26.3") || host.releaseId().equals("26.4")))
            try { foil = new FoilColorHooks(host, names); foil.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Foil colour operand unavailable", unavailable); closeFoil(); }
        // Terrain quads must be attempted before connected textures, because the connected texture
        // block reads the terrain field to decide whether it can attach.
        if (terrain == null) try {
            VisualOwners owners = VisualOwners.detect(host);
            String conflict = owners.terrainConflict(VisualSession.Feature.TERRAIN_QUADS, owners.shader(true));
            if (conflict == null) { terrain = new TerrainQuadHooks(host, names); terrain.install(); }
            else { reasons.put(TerrainQuadAccess.class, conflict); host.log("Terrain quad rules unavailable: " + conflict); }
        } catch (Exception | LinkageError unavailable) {
            reasons.put(TerrainQuadAccess.class, "The terrain rendering hook could not attach");
            host.log("Terrain quad rules unavailable", unavailable); closeTerrain();
        }
        if (ctm == null) try {
            VisualOwners owners = VisualOwners.detect(host);
            String conflict = owners.terrainConflict(VisualSession.Feature.CONNECTED_TEXTURES, owners.shader(true));
            // When the terrain quad hooks are absent but there is no conflict, connected textures
            // still refuse to attach and record the same reason text a terrain attach failure
            // would.
            if (conflict == null && terrain == null)
                conflict = "The terrain rendering hook could not attach";
            if (conflict == null) { ctm = new CtmAtlasHooks(host, names); ctm.install(); }
            else { reasons.put(CtmAtlasAccess.class, conflict); host.log("Connected textures unavailable: " + conflict); }
        } catch (Exception | LinkageError unavailable) {
            reasons.put(CtmAtlasAccess.class, "The connected textures atlas hook could not attach");
            host.log("Connected textures unavailable", unavailable); closeCtm();
        }
        if (colors == null) try {
            // World colours, and fog below, attach only when no shader is active at install time
            // and record no reason otherwise, so unavailableReason returns null for those ports.
            if (VisualOwners.detect(host).shader(true) == VisualOwners.Shader.INACTIVE)
                { colors = new WorldColorHooks(host, names); colors.install(); }
        } catch (Exception | LinkageError unavailable) {
            host.log("Custom world colors unavailable", unavailable); closeColors();
        }
        if (details == null) try { details = new RenderDetailsHooks(host, names); details.install(); }
            catch (Exception | LinkageError unavailable) { host.log("Render details unavailable", unavailable); closeDetails(); }
        if (fog == null) try {
            if (VisualOwners.detect(host).shader(true) == VisualOwners.Shader.INACTIVE)
                { fog = new FogControlHooks(host, names); fog.install(); }
        } catch (Exception | LinkageError unavailable) {
            host.log("Fog controls unavailable", unavailable); closeFog();
        }
        // installPresentation assigns the field itself during install, but the returned value
        // overwrites it, so a failed attempt leaves sky or weather null.
        if (sky == null) sky = installPresentation(true);
        if (weather == null) weather = installPresentation(false);
        // Detecting owners here both enables refreshPresentation on later ticks and applies the
        // current shader state immediately.
        if (sky != null || weather != null) { owners = VisualOwners.detect(host); refreshPresentation(); }
        // Particle admission requires the tick hook. Once it exists, or while tick is inactive,
        // this returns early, and the Particle Changer below is not attempted either.
        if (visual != null || !hooks.active("tick")) return;
        try { visual = new VisualSession(host, names); visual.installParticles(); }
        catch (Exception | LinkageError unavailable) {
            host.log("Particle admission unavailable", unavailable); closeVisual();
        }
        // The changer is attempted even when the particle session just failed, because closeVisual
        // has already run by this point.
        if (changer == null) try { changer = new ParticleChangerHooks(host, names); changer.install(); }
        catch (Exception | LinkageError unavailable) {
            host.log("Particle Changer unavailable", unavailable); closeChanger();
        }
    }

    /** Particle Changer hooks, absent when they could not attach. */
    public java.util.Optional<ParticleChangerAccess> changer() {
        return java.util.Optional.ofNullable(changer);
    }

    private void closeChanger() throws UnmodifiableClassException {
        if (changer != null) { changer.restore(); changer = null; }
    }

    /** Mob size hooks, absent when they could not attach. */
    public java.util.Optional<MobSizeAccess> mobSize() {
        return java.util.Optional.ofNullable(mobs);
    }

    private void closeMobs() throws UnmodifiableClassException {
        if (mobs != null) { mobs.restore(); mobs = null; }
    }

    /**
     * Sky and weather hooks stay active only while VisualOwners reports no shader, and the tick
     * hook's current state is passed into that check.
     */
    private void refreshPresentation() {
        if (owners == null) return;
        boolean active = owners.shader(hooks.active("tick")) == VisualOwners.Shader.INACTIVE;
        if (sky != null) sky.active(active);
        if (weather != null) weather.active(active);
    }

    /**
     * The time flag chooses between the sky time and weather variants. On failure the partly
     * installed module is restored here, because the caller only ever sees the null return.
     */
    private SkyWeatherHooks installPresentation(boolean time) throws UnmodifiableClassException {
        SkyWeatherHooks module = null;
        try {
            module = new SkyWeatherHooks(host, names, time);
            if (time) sky = module; else weather = module;
            module.install();
            return module;
        } catch (Exception | LinkageError unavailable) {
            host.log(time ? "Sky time unavailable" : "Weather style unavailable", unavailable);
            if (module != null) module.restore();
            return null;
        }
    }

    public java.util.Optional<SkyTimeAccess> skyTime() {
        // The method reference adapts sky.time to the SkyTimeAccess port, and the port is offered
        // only while the module reports available.
        return sky != null && sky.available()
                ? java.util.Optional.of(sky::time) : java.util.Optional.empty();
    }

    public java.util.Optional<WeatherStyleAccess> weatherStyle() {
        return weather != null && weather.available()
                ? java.util.Optional.of(weather::weather) : java.util.Optional.empty();
    }

    public java.util.Optional<ParticleAdmission> port() {
        // The port is withheld while the session reports the PARTICLES feature unavailable, even
        // if the session object exists.
        if (visual == null || visual.unavailable(VisualSession.Feature.PARTICLES).isPresent())
            return java.util.Optional.empty();
        return java.util.Optional.of(visual::setAdmission);
    }

    /** Atlas animation control, present only while available. */
    public java.util.Optional<AtlasAnimationAccess> animations() {
        return animations != null && animations.available()
                ? java.util.Optional.of(animations) : java.util.Optional.empty();
    }

    /** Item animation control, absent when its hooks could not attach. */
    public java.util.Optional<ItemAnimationAccess> itemAnimations() {
        return java.util.Optional.ofNullable(items);
    }

    /** Dynamic light hooks, absent on a terrain conflict or attach failure. */
    public java.util.Optional<DynamicLightAccess> dynamicLights() {
        return java.util.Optional.ofNullable(lights);
    }

    /** Foil colour controller, bound only on releases 26.3 and 26.4. */
    public java.util.Optional<FoilColorAccess> foilColor() {
        return java.util.Optional.ofNullable(foil);
    }

    /** Item foil tint operand from the same foil hooks. */
    public java.util.Optional<FoilTintAccess> foilTint() {
        // Same object as foilColor, viewed through its tint interface, so both ports are present
        // or absent together.
        return java.util.Optional.ofNullable(foil);
    }

    private void closeFoil() throws ReflectiveOperationException, UnmodifiableClassException {
        if (foil != null) { foil.restore(); foil = null; }
    }

    /** Terrain quad rules, absent on a terrain conflict or attach failure. */
    public java.util.Optional<TerrainQuadAccess> terrainQuads() {
        return java.util.Optional.ofNullable(terrain);
    }

    /** Connected texture atlas hooks, which require the terrain quad hooks. */
    public java.util.Optional<CtmAtlasAccess> connectedAtlas() {
        return java.util.Optional.ofNullable(ctm);
    }

    private void closeCtm() throws UnmodifiableClassException {
        if (ctm != null) { ctm.restore(); ctm = null; }
    }

    private void closeTerrain() throws UnmodifiableClassException {
        if (terrain != null) { terrain.restore(); terrain = null; }
    }

    /** Custom world colours, bound only while no shader is active. */
    public java.util.Optional<WorldColorAccess> worldColors() {
        return java.util.Optional.ofNullable(colors);
    }

    private void closeColors() throws UnmodifiableClassException {
        if (colors != null) { colors.restore(); colors = null; }
    }

    /** Render detail controller. */
    public java.util.Optional<RenderDetailsAccess> renderDetails() {
        return java.util.Optional.ofNullable(details);
    }

    /** Fog controls, bound only while no shader is active. */
    public java.util.Optional<FogControl> fog() {
        return java.util.Optional.ofNullable(fog);
    }

    private void closeFog() throws UnmodifiableClassException {
        if (fog != null) { fog.restore(); fog = null; }
    }

    private void closeDetails() throws UnmodifiableClassException {
        if (details != null) { details.restore(); details = null; }
    }

    /** Potion foil hooks. */
    public java.util.Optional<PotionFoilAccess> potionFoil() {
        return java.util.Optional.ofNullable(potions);
    }

    private void closePotions() throws UnmodifiableClassException { if (potions != null) { potions.restore(); potions = null; } }

    /** Hit colour hooks. */
    public java.util.Optional<G2mHitColor> hitColor() {
        return java.util.Optional.ofNullable(hitColor);
    }

    private void closeHitColor() throws UnmodifiableClassException {
        if (hitColor != null) { hitColor.restore(); hitColor = null; }
    }

    private void closeLights() throws UnmodifiableClassException { if (lights != null) { lights.restore(); lights = null; } }

    /** Glint styling hooks. */
    public java.util.Optional<G2mGlint> glint() {
        return java.util.Optional.ofNullable(glint);
    }

    private void closeGlint() throws UnmodifiableClassException { if (glint != null) { glint.restore(); glint = null; } }

    private void closeItems() throws UnmodifiableClassException { if (items != null) { items.restore(); items = null; } }

    /** Tab styling, absent when its prerequisite hooks cannot attach. */
    public java.util.Optional<TabStyleAccess> tab() {
        return tab != null && tab.available() ? java.util.Optional.of(tab) : java.util.Optional.empty();
    }

    private void closeTab() throws UnmodifiableClassException { if (tab != null) { tab.restore(); tab = null; } }

    private void closeAnimations() throws UnmodifiableClassException { if (animations != null) { animations.restore(); animations = null; } }

    /** Explains why a port is unavailable, or null when no reason is recorded. */
    public String unavailableReason(Class<?> port) {
        if (port == ReticleAccess.class) return "The crosshair drawing hook could not attach";
        if (port == CameraZoomAccess.class) {
            // Releases whose id starts with 26. are checked against Zoom26.REQUIRED and all others
            // against ModernZoom.REQUIRED, and the first inactive id in list order is named.
            for (String id : (host.releaseId().startsWith("26.")
                    ? Zoom26.REQUIRED : ModernZoom.REQUIRED)) if (!hooks.active(id))
                return "The " + switch (id) {
                    case "zoom-world" -> "field of view";
                    case "zoom-frame" -> "camera update";
                    case "zoom-turn" -> "mouse sensitivity";
                    case "zoom-scroll" -> "mouse wheel";
                    case "zoom-screen" -> "screen change";
                    // Ids without a friendly name are shown with hyphens turned into spaces, so
                    // window-focus gives "The window focus hook required by Zoom could not
                    // attach".
                    default -> id.replace('-', ' ');
                } + " hook required by Zoom could not attach";
            // Reached only when every required hook is active, so the zoom failure is put down to
            // reading camera settings instead.
            return "The camera settings required by Zoom could not be read";
        }
        if (port == RenderDetailsAccess.class) return "The render detail hooks could not attach";
        // Returns null for any port with no recorded reason, including one that attached.
        return reasons.get(port);
    }

    /** Hook state is delegated to the shared installer. */
    @Override public boolean active(String id) { return hooks.active(id); }
    /**
     * Per-hook reasons come straight from the shared installer, separate from the per-port reasons
     * in the map.
     */
    @Override public String unavailableReason(String id) { return hooks.unavailableReason(id); }

    private void closeVisual() throws UnmodifiableClassException { if (visual != null) { visual.close(); visual = null; } }

    private void closeSky() throws UnmodifiableClassException { if (sky != null) { sky.restore(); sky = null; } }
    private void closeWeather() throws UnmodifiableClassException { if (weather != null) { weather.restore(); weather = null; } }

    @Override public void restore() throws Exception {
        // Clearing owners first stops tick-driven refreshes from touching sky or weather while
        // they are being closed.
        owners = null; reasons.clear();
        Throwable failure = null;
        // hooks::restore comes last, so the shared hooks are undone only after every module built
        // on them has been closed.
        for (AutoCloseable close : new AutoCloseable[]{ this::closeSky, this::closeWeather,
                this::closeChanger, this::closeHitColor, this::closeVisual, this::closeAnimations,
                this::closeItems, this::closeLights, this::closeTerrain, this::closeCtm,
                this::closeColors, this::closeFoil, this::closeDetails, this::closePotions,
                this::closeMobs, this::closeFog, this::closeGlint, this::closeTab, hooks::restore }) {
            // Every closer runs even after a failure. Each new failure takes the previous one as
            // suppressed, and the identity check keeps a failure from suppressing itself. For
            // example, if closeSky throws A and closeTab throws B, then B is thrown with A
            // attached.
            try { close.close(); } catch (Exception | Error next) { if (failure != null && failure != next) next.addSuppressed(failure); failure = next; }
        }
        // The last failure is rethrown with its own type, as an Exception or an Error.
        if (failure instanceof Exception exception) throw exception;
        if (failure instanceof Error error) throw error;
    }
}
