/*
 * Nick Hider's skin hook on 26.2, on a player of the test's own whose skin record lives in the
 * player entity package and whose default skins come from DefaultPlayerSkin#get, with no member
 * the Forge player info hook needs: while the gate is open the local player's getSkin answers its
 * default skin, other players keep theirs, and a closed gate gives the own skin back.
 */
package neutron.adapter.common.events;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import neutron.adapter.common.TestGame;
import neutron.adapter.common.binding.MemberBindings;

class NicknameSkinTest {
    public static class PlayerSkin {
    }

    public static class Player {
        public final UUID id = UUID.randomUUID();
        public final PlayerSkin own = new PlayerSkin();

        public UUID getUUID() {
            return id;
        }

        public PlayerSkin getSkin() {
            return own;
        }
    }

    public static class Defaults {
        public static final PlayerSkin STEVE = new PlayerSkin();

        public static PlayerSkin get(UUID id) {
            return STEVE;
        }
    }

    @Test
    void localPlayerShowsTheDefaultSkinWhileGated() throws Exception {
        var host = TestGame.host("26.2", Player.class);
        var names = TestGame.names(Map.of("net/minecraft/client/player/AbstractClientPlayer", Player.class,
                "net/minecraft/world/entity/Entity", Player.class,
                "net/minecraft/client/resources/DefaultPlayerSkin", Defaults.class,
                "net/minecraft/world/entity/player/PlayerSkin", PlayerSkin.class));
        var local = new Player();
        var other = new Player();
        var gate = new AtomicBoolean(true);
        var specs = new ArrayList<HookSpec>();
        new NicknameSkin("26.2", new MemberBindings(host, names), () -> local).hooks(specs, gate::get, false);
        var installer = new ModernHookInstaller(host, names, specs);
        installer.install(null);
        try {
            assertTrue(installer.active("nickname-skin"), installer.unavailableReason("nickname-skin"));
            assertSame(Defaults.STEVE, local.getSkin());
            assertSame(other.own, other.getSkin());
            gate.set(false);
            assertSame(local.own, local.getSkin());
        } finally {
            installer.restore();
        }
    }
}
