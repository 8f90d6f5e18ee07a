/*
 * The 1.8.9 side of account switching: reads the signed-in name, replaces the game's Session (name,
 * uuid, access token, type "mojang") to sign in as another account, and tells whether the title
 * menu shows (no world loaded). Everything goes through GameAccessImpl's reflective names.
 */
package neutron.adapter.legacy189;

import java.lang.reflect.Constructor;

import neutron.core.game.GameAccessImpl;
import neutron.core.mapping.Mappings;
import neutron.core.portable.accounts.GameAccounts;

/** Account access for the 1.8.9 client. */
final class LegacyAccountGame implements GameAccounts.Game {
    private static final String MC = "net/minecraft/client/Minecraft";
    private final GameAccessImpl game;

    LegacyAccountGame(GameAccessImpl game) {
        this.game = game;
    }

    @Override
    public String username() {
        return game.username();
    }

    /** Replaces Minecraft's session with one for the account. */
    @Override
    public void signIn(String name, String uuid, String token) {
        Mappings names = game.mappings();
        try {
            Constructor<?> session = names.type("net/minecraft/util/Session", game.loader())
                    .getConstructor(String.class, String.class, String.class, String.class);
            Mappings.set(names.field(game.minecraft().getClass(), MC, "session"), game.minecraft(),
                    session.newInstance(name, uuid, token, "mojang"));
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Could not sign in as " + name, failure);
        }
    }

    @Override
    public boolean atTitleMenu() {
        return game.client("theWorld") == null;
    }
}
