/*
 * Nick Hider: masks names in drawn and measured text and decides whether player skins show.
 */
package neutron.spi.port;

import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import neutron.spi.HookInstaller;

/** Name masking in text and skins. */
public interface NicknameAccess {

    /** Whether every font and skin hook is active on this installer. */
    boolean available(HookInstaller hooks);

    /**
     * Sets the name mask and the skin check, applied on the calling thread; both null clears the
     * policy.
     */
    void policy(UnaryOperator<String> mask, BooleanSupplier skin);
}
