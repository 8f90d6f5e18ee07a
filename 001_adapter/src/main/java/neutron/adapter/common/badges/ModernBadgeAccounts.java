/*
 * Tracks the client's logged-in account through reflective handles and publishes a Signer into
 * BadgeSessions only while that account is a non-offline account with a usable token. update must
 * be called repeatedly: it compares the current user, session service and player UUID with the
 * last observed ones and rebuilds the Signer when any of them changes. The Signer answers badge
 * challenges by calling the session service's joinServer off the client thread, rechecking before
 * and after each step that it is still the published account. The signer, the observed fields and
 * nextJoin are guarded by this object's monitor, and the BadgeSessions slot by the BadgeSessions
 * class monitor.
 */
package neutron.adapter.common.badges;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import neutron.bridge.BadgeSessions;
import neutron.spi.NameResolver;

public final class ModernBadgeAccounts implements AutoCloseable {
    private static final String USER = "net/minecraft/client/User";
    private static final String SERVICES = "net/minecraft/server/Services";
    private static final String AUTH = "com/mojang/authlib/minecraft/";
    private static final Pattern CHALLENGE = Pattern.compile("nb1[0-9a-f]{32}");
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
    /**
     * Captured at construction; joinBadgeChallenge refuses to run on this thread.
     */
    private final Thread clientThread = Thread.currentThread();
    private final MethodHandle user, service, userApi, id, name, token, profile, userType;
    private final Method profileId, profileName, join;
    private final Object offline, msa;
    private final BadgeServiceCheck serviceCheck;
    private Object observedUser, observedService;
    private UUID observedPlayer;
    private Signer signer;
    private boolean closed;
    /**
     * Starts at construction time, so the first challenge may be signed at once; each accepted
     * challenge moves it 5 seconds ahead.
     */
    private long nextJoin = System.nanoTime();

    public ModernBadgeAccounts(String release, NameResolver names, ClassLoader loader, Object minecraft)
            throws ReflectiveOperationException {
        this(release, names, loader, minecraft, BadgeServiceCheck.vanilla(release, loader));
    }

    ModernBadgeAccounts(String release, NameResolver names, ClassLoader loader, Object minecraft,
            BadgeServiceCheck serviceCheck) throws ReflectiveOperationException {
        this.serviceCheck = serviceCheck;
        BadgeBindings bindings = new BadgeBindings(release, names, loader);
        // On 1.20.1 joinServer takes a GameProfile; on 1.20.1 and 1.21.4 the session service comes
        // straight from Minecraft and the account type must be MSA; other releases go through
        // services() and skip the type check.
        boolean profileJoin = release.equals("1.20.1");
        boolean direct = profileJoin || release.equals("1.21.4");
        String sessionType = AUTH +
                (release.equals("26.3") || release.equals("26.4") ?
                        "SessionService" : "MinecraftSessionService");
        user = bindings.method("net/minecraft/client/Minecraft#getUser()" + BadgeBindings.ref(USER))
                .bindTo(minecraft);
        userApi = bindings.field("net/minecraft/client/Minecraft#userApiService").bindTo(minecraft);
        // The OFFLINE instance, or a null API, is what update and requireCurrent treat as having
        // no online session.
        offline = userApi.type().returnType().getField("OFFLINE").get(null);
        if (direct) {
            service = bindings.method("net/minecraft/client/Minecraft#getMinecraftSessionService()" +
                    BadgeBindings.ref(sessionType)).bindTo(minecraft);
            userType = bindings.method("net/minecraft/client/User#getType()" +
                    BadgeBindings.ref("net/minecraft/client/User$Type"));
            msa = BadgeBindings.call(bindings.staticField("net/minecraft/client/User$Type#MSA"));
        } else {
            MethodHandle services = bindings.method("net/minecraft/client/Minecraft#services()" +
                    BadgeBindings.ref(SERVICES)).bindTo(minecraft);
            // Composing services() with sessionService() lets service yield the session service in
            // one call on every release.
            service = MethodHandles.filterReturnValue(services,
                    bindings.method(SERVICES + "#sessionService()" + BadgeBindings.ref(sessionType)));
            userType = null;
            msa = null;
        }
        id = bindings.method("net/minecraft/client/User#getProfileId()Ljava/util/UUID;");
        name = bindings.method("net/minecraft/client/User#getName()Ljava/lang/String;");
        token = bindings.method("net/minecraft/client/User#getAccessToken()Ljava/lang/String;");
        profile = profileJoin ? bindings.method("net/minecraft/client/User#getGameProfile()Lcom/mojang/authlib/GameProfile;") : null;
        Class<?> argument = profileJoin ? profile.type().returnType() : UUID.class;
        profileId = profileJoin ? argument.getMethod("getId") : null;
        profileName = profileJoin ? argument.getMethod("getName") : null;
        // joinServer is looked up on the service handle's return type with the argument type
        // chosen above; a non-void return is rejected so the signature matches what Signer
        // invokes.
        join = service.type().returnType().getMethod("joinServer", argument, String.class, String.class);
        if (join.getReturnType() != void.class) throw new NoSuchMethodException("joinServer");
    }

    public synchronized void update(UUID local) {
        if (closed) return;
        try {
            BadgeSessions.Account current = BadgeSessions.current();
            // If another account holds the BadgeSessions slot, ours is dropped and observedUser is
            // reset so a later update rebuilds once the slot is empty; if the slot was cleared by
            // someone else, the reset forces a rebuild now.
            if (current != signer) {
                withdraw();
                observedUser = null;
                if (current != null) return;
            }

            // A null local player or an offline API collapses the session to null, which the
            // comparison below treats as logged out and withdraws.
            Object session = local == null ? null : BadgeBindings.call(user);
            Object api = session == null ? null : BadgeBindings.call(userApi);
            if (api == null || api == offline) session = null;
            Object currentService = session == null ? null : BadgeBindings.call(service);
            if (session != observedUser || currentService != observedService || !Objects.equals(local, observedPlayer)) {
                withdraw();
                observedUser = session;
                observedService = currentService;
                observedPlayer = local;
                if (session != null && currentService != null) signer = bind(session, currentService, local);
            }

            // Publishing happens only into an empty slot and under the BadgeSessions lock, so an
            // account set concurrently by someone else is never overwritten.
            if (signer != null) synchronized (BadgeSessions.class) {
                if (BadgeSessions.current() == null) BadgeSessions.set(signer);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            withdraw();
        }
    }

    /**
     * Returns null, so nothing is published, unless every check below passes, in order.
     */
    private Signer bind(Object session, Object currentService, UUID local) throws ReflectiveOperationException {
        if (userType != null && BadgeBindings.call(userType, session) != msa) return null;
        // The account's own profile id must equal the local player's UUID, and the all-zero UUID
        // is refused.
        if (!local.equals(BadgeBindings.call(id, session)) || local.equals(new UUID(0, 0))) return null;
        String username = (String) BadgeBindings.call(name, session);
        if (username == null || !USERNAME.matcher(username).matches()) return null;
        // Offline accounts carry a name-derived UUID and cannot sign challenges.
        UUID offlineId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        if (local.equals(offlineId) || !usable((String) BadgeBindings.call(token, session))) return null;

        Object argument = local;
        // On the GameProfile release the profile's id and name must also match, and the profile
        // itself becomes joinServer's first argument.
        if (profile != null) {
            argument = BadgeBindings.call(profile, session);
            if (argument == null || !local.equals(profileId.invoke(argument)) || !username.equals(profileName.invoke(argument))) {
                return null;
            }
        }
        return new Signer(session, currentService, local, username, argument);
    }

    /**
     * Null, blank, "0" and "-" are all rejected as tokens.
     */
    private static boolean usable(String value) {
        return value != null && !value.isBlank() && !value.equals("0") && !value.equals("-");
    }

    /**
     * Clears the BadgeSessions slot only while it still holds this signer, so an account published
     * by others stays; the local signer is always dropped.
     */
    private void withdraw() {
        synchronized (BadgeSessions.class) {
            if (signer != null && BadgeSessions.current() == signer) BadgeSessions.set(null);
        }
        signer = null;
    }

    @Override
    public synchronized void close() {
        // Makes every later update a no-op, so nothing can be republished after closing.
        closed = true;
        withdraw();
        observedPlayer = null;
        observedUser = null;
        observedService = null;
    }

    /**
     * Keeps the session and service objects seen at bind time; requireCurrent compares them by
     * identity with the client's live ones.
     */
    private final class Signer implements BadgeSessions.Account {
        private final Object session, sessionService, argument;
        private final UUID uuid;
        private final String username;

        Signer(Object session, Object sessionService, UUID uuid, String username, Object argument) {
            this.session = session;
            this.sessionService = sessionService;
            this.uuid = uuid;
            this.username = username;
            this.argument = argument;
        }

        public UUID uuid() { return uuid; }
        public String name() { return username; }

        /**
         * Throws if this signer is no longer published or no longer this adapter's signer; if the
         * client's user or service changed or went offline, it also withdraws before throwing.
         */
        private void requireCurrent() throws IOException {
            if (BadgeSessions.current() != this || signer != this) throw new IOException("Badge session changed");
            Object api = BadgeBindings.call(userApi);
            if (BadgeBindings.call(user) != session || BadgeBindings.call(service) != sessionService ||
                    api == null || api == offline) {
                withdraw();
                throw new IOException("Badge session changed");
            }
        }

        public void joinBadgeChallenge(String challenge) throws IOException {
            if (challenge == null || !CHALLENGE.matcher(challenge).matches()) throw new IOException("Invalid badge challenge");
            // An interrupted worker is refused before any cooldown is consumed.
            if (Thread.currentThread() == clientThread || Thread.currentThread().isInterrupted()) {
                throw new IOException("Badge worker unavailable");
            }
            try {
                synchronized (ModernBadgeAccounts.this) {
                    requireCurrent();
                    long now = System.nanoTime();
                    // Example: an accepted call at 0 s sets nextJoin to 5 s; a call at 3 s gives a
                    // negative difference and is rejected, while one at 6 s passes; the cooldown
                    // stays spent even if later steps fail.
                    if (now - nextJoin < 0) throw new IOException("Badge signing cooldown");
                    nextJoin = now + TimeUnit.SECONDS.toNanos(5);
                }

                // The service check and the join run outside the monitor, so update and close are
                // not held up while they run; an IllegalStateException here is turned into an
                // IOException by the catch below.
                if (!serviceCheck.accepts(sessionService)) throw new IllegalStateException();

                synchronized (ModernBadgeAccounts.this) {
                    requireCurrent();
                }

                // The token is read afresh instead of being cached at bind time.
                String credential = (String) BadgeBindings.call(token, session);
                if (!usable(credential)) throw new IllegalStateException();
                join.invoke(sessionService, argument, credential, challenge);
                // A session change during the join still yields an IOException, though the join
                // itself has already been made.
                synchronized (ModernBadgeAccounts.this) {
                    requireCurrent();
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
                synchronized (ModernBadgeAccounts.this) {
                    // Withdraws only if this is still the adapter's signer, so a newer signer
                    // built meanwhile survives.
                    if (signer == this) withdraw();
                }
                throw new IOException("Badge signing unavailable");
            }
        }
    }
}
