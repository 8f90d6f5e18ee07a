/*
 * Hides chat lines from display (they stay in the history) while a predicate on their plain text
 * accepts them.
 */
package neutron.spi.port;

import java.util.function.Predicate;

/** Display filter for chat. */
public interface DisplayChatFilter {

    /** Hides messages whose plain text the predicate accepts; null hides none. */
    void hideWhen(Predicate<String> hidden);
}
