/*
 * The badge side of one session. The constructor builds the BadgeAdapter for the running release
 * with a staging directory of its own, and attaches the account tracker that signs badge
 * challenges; if the game lacks what badges need, the failure is logged and every port stays
 * absent. The badge hooks are installed the first time a badge port is asked for, so a session
 * whose caller never uses badges never rewrites the name renderers. Wearables and remote emotes
 * read players' outfits and poses through the same adapter. close detaches the adapter on the
 * client thread and returns the future that ends once resources reloaded without the badge pack;
 * finishClose, on the client thread, makes sure that has started and removes the staging
 * directory once it ends.
 */
package neutron.adapter.common.badges;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import neutron.spi.ClientThread;
import neutron.spi.Host;
import neutron.spi.NameResolver;
import neutron.spi.port.BadgePresence;
import neutron.spi.port.HypixelTabRows;
import neutron.spi.port.HypixelTabStats;
import neutron.spi.port.LocalEmotes;
import neutron.spi.port.TierDisplayAccess;

/** Badges of one session, offered as ports once their hooks attach. */
public final class ProviderBadges {
    private final Host host;
    private final ClientThread thread;
    /** Null when badges could not be built for this game. */
    private final BadgeAdapter adapter;
    private final Path session;
    /** Whether activation was tried, and whether it failed. */
    private boolean attempted, failed;
    private CompletableFuture<?> closing;

    public ProviderBadges(Host host, NameResolver names, Object minecraft, ClientThread thread) {
        this.host = host;
        this.thread = thread;
        ClassLoader loader = host.clientClass().getClassLoader();
        Path directory = null;
        BadgeAdapter built = null;
        try {
            directory = Files.createTempDirectory("neutron-badges-");
            built = new BadgeAdapter(host.releaseId(), names, loader, minecraft, thread, directory,
                    failure -> host.log("Badge pack unavailable", failure));
            // Without the account tracker badges still show; only the local id is never broadcast.
            try {
                built.accounts(new ModernBadgeAccounts(host.releaseId(), names, loader, minecraft));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
                host.log("Badge accounts unavailable", unavailable);
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            host.log("Badges unavailable", unavailable);
            built = null;
            delete(directory);
            directory = null;
        }
        adapter = built;
        session = directory;
    }

    /** BadgePresence, HypixelTabStats, HypixelTabRows and TierDisplayAccess while the badge hooks are in. */
    public synchronized <T> Optional<T> feature(Class<T> type) {
        boolean badge = type == BadgePresence.class || type == HypixelTabStats.class
                || type == HypixelTabRows.class || type == TierDisplayAccess.class;
        if (!badge || adapter == null || closing != null) return Optional.empty();
        if (!attempted) {
            attempted = true;
            try {
                adapter.activate(host.instrumentation());
            } catch (Exception | LinkageError unavailable) {
                // activate has already detached the adapter, so it stays unused.
                failed = true;
                host.log("Badge hooks unavailable", unavailable);
            }
        }
        return failed ? Optional.empty() : adapter.feature(type);
    }

    /** The outfit of a visible player, or null. */
    public synchronized BadgeAdapter.RemoteOutfit outfit(Object player) {
        return adapter == null ? null : adapter.remote(player);
    }

    /** Who a rendered player is, for sampling its emote pose later; null when unknown. */
    public synchronized BadgeAdapter.RemotePlayer remotePlayer(Object actor) {
        return adapter == null ? null : adapter.remotePlayer(actor);
    }

    /** The emote pose of actor if it is still the player extracted as identity, else null. */
    public synchronized LocalEmotes.Pose emotePose(BadgeAdapter.RemotePlayer identity, Object actor) {
        return adapter == null || identity == null ? null : adapter.emotePose(identity, actor);
    }

    /**
     * Detaches the adapter on the client thread; the future ends once resources reloaded without
     * the badge pack. Every call returns the same future.
     */
    public synchronized CompletableFuture<?> close() {
        if (closing != null) return closing;
        if (adapter == null) return closing = CompletableFuture.completedFuture(null);
        CompletableFuture<CompletableFuture<?>> detached = new CompletableFuture<>();
        Runnable detach = () -> {
            try {
                detached.complete(adapter.detach());
            } catch (Exception | LinkageError failure) {
                detached.completeExceptionally(failure);
            }
        };
        if (thread.isCurrent()) detach.run();
        else thread.submit(detach);
        return closing = detached.thenCompose(retired -> retired);
    }

    /** On the client thread: starts close if it has not run and removes the staging directory after it. */
    public void finishClose() {
        close().whenComplete((ignored, failure) -> {
            if (failure != null) host.log("Badge pack retirement failed", failure);
            delete(session);
        });
    }

    private void delete(Path directory) {
        if (directory == null) return;
        try {
            BadgePack.delete(directory);
        } catch (IOException failure) {
            host.log("Badge staging directory not removed", failure);
        }
    }
}
