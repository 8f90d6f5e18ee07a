/*
 * Attaches wearable meshes to the game's avatar renderer through reflection and two method hooks.
 * The constructor resolves game types, fields and methods by name. On entry to the submit symbol,
 * ensureInstalled adds one generated layer per avatar renderer. On normal return of extraction,
 * extracted stores that render state's meshes. The generated layer later calls draw through a
 * bound handle, which looks the meshes up by state and hands them to SubmitGeometry. The instance
 * lock guards the installed list, the snapshots and the closed flag, and close detaches every
 * layer still reachable.
 */
package neutron.adapter.common.cosmetics.v3;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import neutron.adapter.common.cosmetics.capes.CapeEntry;
import neutron.spi.NameResolver;

public final class AvatarWearables implements AutoCloseable {
    @FunctionalInterface public interface Outfits { List<WearableMesh> extract(Object avatar, Object state, float partialTick); }
    public interface Hooks { void atEntry(String key, Consumer<Object> action); void atNormalReturn(String key, Extraction action); }
    @FunctionalInterface public interface Extraction { void accept(Object avatar, Object state, float partialTick); }
    /**
     * Both references are weak, so a tracked renderer or layer can still be collected.
     * ensureInstalled and close prune entries whose referents are gone.
     */
    private record Installed(WeakReference<Object> renderer, WeakReference<Object> layer) {}
    private final List<Installed> installed = new ArrayList<>();
    /**
     * Meshes keyed by render state object: extracted writes them and draw reads them. A state with
     * no meshes has no entry.
     */
    private final StateSnapshots<List<WearableMesh>> snapshots = new StateSnapshots<>();
    private final Constructor<?> constructor;
    private final MethodHandle layers, add, dispatch, invisible, spectator;
    private final Class<?> player, avatarRenderer;
    private final SubmitGeometry geometry;
    private final Outfits outfits;
    private final Consumer<Throwable> errors;
    private final String submitEntry;
    private boolean closed;

    public AvatarWearables(String release, NameResolver resolver, ClassLoader gameLoader, Outfits outfits, Consumer<Throwable> errors) throws ReflectiveOperationException {
        // Any release outside this fixed set fails before any reflection. Only 1.21.11 sets old,
        // which selects the submit hook and the geometry variant.
        if (!Set.of("1.21.11", "26.1", "26.1.1", "26.1.2", "26.2", "26.3", "26.4").contains(release)) throw new IllegalArgumentException("Unsupported submit pipeline " + release);
        this.outfits = Objects.requireNonNull(outfits);
        this.errors = Objects.requireNonNull(errors);
        GameSymbols g = new GameSymbols(resolver, gameLoader);
        boolean old = release.equals("1.21.11");
        submitEntry = GameSymbols.submitHook(old);
        avatarRenderer = g.type("net/minecraft/client/renderer/entity/player/AvatarRenderer");
        player = g.type("net/minecraft/client/player/AbstractClientPlayer");
        invisible = g.field("net/minecraft/client/renderer/entity/state/EntityRenderState#isInvisible");
        spectator = g.field("net/minecraft/client/renderer/entity/state/AvatarRenderState#isSpectator");
        layers = g.field("net/minecraft/client/renderer/entity/LivingEntityRenderer#layers");
        add = g.method("net/minecraft/client/renderer/entity/LivingEntityRenderer#addLayer(" + GameSymbols.ref("net/minecraft/client/renderer/entity/layers/RenderLayer") + ")Z");
        geometry = new SubmitGeometry(g, old);
        // Builds the layer class in the game's class loader. Its constructor takes the renderer
        // and a method handle, as ensureInstalled calls it.
        constructor = new GeneratedLayer(gameLoader).create(g);
        // Handle to draw(...) bound to this instance, handed to each generated layer as its render callback
        dispatch = MethodHandles.lookup().findVirtual(AvatarWearables.class, "draw", MethodType.fromMethodDescriptorString("(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;)V", null)).bindTo(this);
    }

    public String submitEntrySymbol() { return submitEntry; }
    public String extractionReturnSymbol() { return GameSymbols.EXTRACT; }

    public void declareHooks(Hooks hooks) {
        // ensureInstalled receives the submit target, and extracted receives avatar, state and
        // partial tick when extraction returns.
        hooks.atEntry(submitEntrySymbol(), this::ensureInstalled);
        hooks.atNormalReturn(extractionReturnSymbol(), this::extracted);
    }

    public synchronized void ensureInstalled(Object renderer) {
        if (closed || !avatarRenderer.isInstance(renderer)) return;
        try {
            // Returns early if this renderer's layers list still holds our layer, compared by
            // identity. Otherwise it drops entries for this renderer and entries whose renderer or
            // layer was collected.
            for (var it = installed.iterator(); it.hasNext(); ) {
                Installed entry = it.next();
                Object previous = entry.renderer.get(), layer = entry.layer.get();
                if (previous == renderer && layer != null && ((List<?>) this.layers.invoke(renderer)).stream().anyMatch(candidate -> candidate == layer)) return;
                if (previous == renderer || previous == null || layer == null) it.remove();
            }
            Object layer = constructor.newInstance(renderer, dispatch);
            // The layer is tracked only if addLayer returns true, so a rejected add is tried again
            // on the next submit.
            if ((boolean) add.invoke(renderer, layer)) installed.add(new Installed(new WeakReference<>(renderer), new WeakReference<>(layer)));
        } catch (Throwable e) { report(e); }
    }

    public synchronized void extracted(Object avatar, Object state, float partialTick) {
        if (closed) return;
        // Removes the previous snapshot first, so a reused state for an invisible or spectating
        // player, or one with no meshes, never draws stale meshes.
        snapshots.remove(state);
        try {
            if (!player.isInstance(avatar) || (boolean) invisible.invoke(state) || (boolean) spectator.invoke(state)) return;
            // The copy keeps later changes made by the extractor from reaching draw. A null
            // element makes List.copyOf throw, and report handles that.
            List<WearableMesh> meshes = List.copyOf(outfits.extract(avatar, state, partialTick));
            if (!meshes.isEmpty()) snapshots.publish(state, meshes);
        } catch (Throwable e) { report(e); }
    }

    /**
     * These draw caller-supplied meshes directly and skip the snapshots. Once closed they return
     * false without drawing.
     */
    public boolean drawCape(CapeEntry.Invocation call, List<WearableMesh> meshes) throws Throwable { return !closed && geometry.draw(call.layer(), call.pose(), call.destination(), call.light(), meshes); }
    public boolean drawShield(Object layer, Object pose, Object destination, int light, List<WearableMesh> meshes) throws Throwable { return !closed && geometry.draw(layer, pose, destination, light, meshes); }

    /**
     * Only the dispatch handle reaches this method. A state with no published meshes is skipped.
     */
    private synchronized void draw(Object layer, Object pose, Object collector, int light, Object state) {
        if (closed) return;
        List<WearableMesh> meshes = snapshots.get(state);
        try { if (meshes != null) geometry.draw(layer, pose, collector, light, meshes); }
        catch (Throwable e) { report(e); }
    }

    private void report(Throwable e) {
        // Errors from the JVM and thread death are rethrown rather than handed to the error
        // consumer.
        if (e instanceof VirtualMachineError fatal) throw fatal;
        if (e instanceof ThreadDeath death) throw death;
        errors.accept(e);
    }
    public synchronized void clearWorld() { snapshots.clear(); }

    @Override public synchronized void close() {
        // Setting closed first stops hooks and draws. If a removal fails, it is reported and
        // thrown, and the entries not yet processed stay in the list.
        closed = true;
        snapshots.clear();
        for (var it = installed.iterator(); it.hasNext(); ) {
            Installed entry = it.next();
            Object renderer = entry.renderer.get(), layer = entry.layer.get();
            if (renderer != null && layer != null) {
                try { ((List<?>) layers.invoke(renderer)).removeIf(candidate -> candidate == layer); }
                catch (Throwable e) { report(e); throw new IllegalStateException("Could not remove wearable layer", e); }
            }
            it.remove();
        }
    }
}
