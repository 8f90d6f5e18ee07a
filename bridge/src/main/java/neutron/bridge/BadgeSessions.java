/*
 * The process-wide slot for the account that signs badge challenges. An adapter publishes its
 * Account here while the client is logged in with a usable online account and withdraws it when
 * that changes; the badge service takes current() when it needs a challenge signed. Callers that
 * must check and set together lock BadgeSessions.class, the same monitor set uses.
 */
package neutron.bridge;

import java.io.IOException;
import java.util.UUID;

/** Holds the account currently published for badge challenges. */
public final class BadgeSessions {

    /** An online account that can answer a badge challenge. */
    public interface Account {
        /** The account's player id. */
        UUID uuid();

        /** The account's player name. */
        String name();

        /** Joins the session server with challenge as server id; never on the client thread. */
        void joinBadgeChallenge(String challenge) throws IOException;
    }

    private static volatile Account current;

    private BadgeSessions() {
    }

    /** The published account, or null. */
    public static Account current() {
        return current;
    }

    /** Publishes account, or clears the slot with null. */
    public static synchronized void set(Account account) {
        current = account;
    }
}
