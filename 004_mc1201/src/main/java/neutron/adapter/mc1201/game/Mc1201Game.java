/*
 * The 1.20.1 game adapter: the shared ModernGame with 1.20.1's symbols (resource ids are
 * ResourceLocations), no window members, and the playtime port; it is also the session's client
 * thread, through the client's own event loop. 1.20.1 keeps no item or effect holders on its stacks
 * and effect instances, so their ids come from the built-in registries; its potions carry their
 * effects without components, its items have no food component, and its horse attributes are
 * looked up by the attribute itself, not by a registry holder. The current screen is kept on the
 * client (Minecraft#screen and setScreen). feature answers capability queries from the ports
 * registry and the player context, without gamma views.
 */
package neutron.adapter.mc1201.game;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import neutron.adapter.common.binding.ModernGame;
import neutron.adapter.common.binding.Snapshots;
import neutron.adapter.common.screen.ModernScreenFactory;
import neutron.adapter.common.screen.ScreenCallbacks;
import neutron.adapter.common.world.ModernPlaytime;
import neutron.spi.ClientThread;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.GammaAccess;
import neutron.spi.port.OwnedGammaAccess;
import neutron.spi.port.PlaytimeAccess;
import neutron.spi.port.ScopedGammaAccess;
import neutron.spi.port.TrackedInventory;
import neutron.spi.port.UseDelayAccess;

/** The one 1.20.1 game adapter: bindings, game state, client thread, and capability composition. */
public final class Mc1201Game extends ModernGame implements ClientThread {

    /** The symbols 1.20.1 spells its own way. */
    private static final Map<Member, String> SYMBOLS = Map.of(
            Member.LANGUAGE_KEY, "net/minecraft/resources/ResourceLocation#toLanguageKey(Ljava/lang/String;)Ljava/lang/String;",
            Member.ID, "net/minecraft/resources/ResourceKey#location()Lnet/minecraft/resources/ResourceLocation;",
            Member.ID_STRING, "net/minecraft/resources/ResourceLocation#toString()Ljava/lang/String;",
            Member.REGISTRY_KEY, "net/minecraft/core/Registry#getKey(Ljava/lang/Object;)Lnet/minecraft/resources/ResourceLocation;",
            Member.ITEMS, "net/minecraft/core/registries/BuiltInRegistries#ITEM",
            Member.ITEM, "net/minecraft/world/item/ItemStack#getItem()Lnet/minecraft/world/item/Item;",
            Member.EFFECTS, "net/minecraft/core/registries/BuiltInRegistries#MOB_EFFECT",
            Member.EFFECT, "net/minecraft/world/effect/MobEffectInstance#getEffect()Lnet/minecraft/world/effect/MobEffect;");

    public Mc1201Game(Host host, NameResolver names) {
        super(host, names, SYMBOLS, false, true, "horse", "net/minecraft/world/entity/ai/attributes/Attribute");
        ports.bind(PlaytimeAccess.class, () -> ModernPlaytime.bind(host, bindings, client),
                error -> host.log("Playtime unavailable", error));
    }

    /** An item's id: its item's key in the item registry; its name: hover text. */
    @Override
    protected Snapshots.Items bindItems() {
        bind(Member.HEAD, Member.CHEST, Member.LEGS, Member.FEET, Member.EQUIPPED, Member.ITEMS,
                Member.ITEM, Member.REGISTRY_KEY, Member.ID_STRING, Member.HOVER, Member.TEXT);
        return new Snapshots.Items(bindings,
                stack -> resource(call(Member.REGISTRY_KEY, call(Member.ITEMS), call(Member.ITEM, stack))),
                stack -> (String) call(Member.TEXT, (Object) call(Member.HOVER, stack)));
    }

    /** An effect's id: its key in the effect registry; its name: the effect's display name. */
    @Override
    protected Snapshots.Effects bindEffects() {
        bind(Member.EFFECTS, Member.EFFECT, Member.REGISTRY_KEY, Member.ID_STRING, Member.EFFECT_NAME,
                Member.TEXT);
        return new Snapshots.Effects(bindings,
                effect -> resource(call(Member.REGISTRY_KEY, call(Member.EFFECTS), call(Member.EFFECT, effect))),
                effect -> (String) call(Member.TEXT,
                        (Object) call(Member.EFFECT_NAME, (Object) call(Member.EFFECT, effect))));
    }

    @Override
    public boolean isCurrent() {
        return clientThread().isCurrent();
    }

    @Override
    public Future<?> submit(Runnable task) {
        return clientThread().submit(task);
    }

    /**
     * Runs work on the client thread and waits for it: inline when already there, otherwise
     * submitted, with interrupts deferred until it has run. The work's own failure is rethrown.
     */
    public <T> T onClient(Callable<T> work) throws Exception {
        if (isCurrent()) return work.call();
        FutureTask<T> result = new FutureTask<>(work);
        Future<?> scheduled = submit(result);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    scheduled.get();
                    return result.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof Exception cause) throw cause;
                    if (e.getCause() instanceof Error error) throw error;
                    throw new IllegalStateException(e.getCause());
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /** The screen factory of the session, with the client as the owner of the current screen. */
    public ModernScreenFactory createScreens(NameResolver names, ScreenCallbacks callbacks)
            throws ReflectiveOperationException {
        return new ModernScreenFactory(host.releaseId(), names, client, callbacks);
    }

    public Optional<TrackedInventory> trackedInventory() {
        return ports.feature(TrackedInventory.class);
    }

    public Optional<UseDelayAccess> useDelay() {
        return ports.feature(UseDelayAccess.class);
    }

    /** The gamma port, which serves GammaAccess and its scoped and owned views. */
    public Optional<GammaAccess> gamma() {
        return ports.feature(GammaAccess.class);
    }

    /** 1.20.1 offers the scoped and owned gamma views only through gamma, not as features. */
    @Override
    public <T> Optional<T> feature(Class<T> type) {
        if (type == ScopedGammaAccess.class || type == OwnedGammaAccess.class) return Optional.empty();
        return super.feature(type);
    }

    /** An action that closes the key binds screen when it is the open screen. */
    Runnable controlsInvalidator() {
        return controlsInvalidator("net/minecraft/client/gui/screens/controls/KeyBindsScreen");
    }
}
