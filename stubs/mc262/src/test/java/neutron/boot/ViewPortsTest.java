/*
 * The 26.2 ports over the player's view and surroundings: gamma set directly and overridden for
 * rendering (the read hook patched into the stand-in's option), the ridden or targeted horse's
 * stats, the Mumble Link pose and the view angles with the camera perspective.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.CameraType;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.Horse;
import org.junit.jupiter.api.Test;

import neutron.spi.port.G2mHorse;
import neutron.spi.port.G2mMumblePose;
import neutron.spi.port.GammaAccess;
import neutron.spi.port.OwnedGammaAccess;
import neutron.spi.port.PlayerViewAccess;

class ViewPortsTest {

    @Test
    void gammaIsSetOnTheOptionAndOverriddenOnlyWhileOwned() throws Exception {
        StandInGame game = StandInGame.get();
        OptionInstance<Double> option = game.minecraft.options.gamma();
        option.set(0.5);
        GammaAccess gamma = game.port(GammaAccess.class);
        OwnedGammaAccess owned = game.port(OwnedGammaAccess.class);
        try {
            assertEquals(0.5, gamma.setGamma(0.8));
            assertEquals(0.8, option.get());
            OwnedGammaAccess.Scope scope = owned.overrideGamma(12.0);
            assertEquals(12.0, option.get());
            scope.run();
            assertEquals(0.8, option.get());
        } finally {
            gamma.setGamma(0.5);
        }
    }

    @Test
    void horseStatsAreThoseOfTheRiddenOrTargetedHorse() throws Exception {
        StandInGame game = StandInGame.get();
        G2mHorse stats = game.port(G2mHorse.class);
        LocalPlayer player = PlayerWorld.enter(game);
        Horse horse = new Horse(player.level());
        horse.setHealth(15);
        horse.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3375);
        horse.getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(0.9);
        assertNull(stats.horse());
        player.startRiding(horse);
        assertEquals(new G2mHorse.Stats(15, 20, 0.3375, 0.9), stats.horse());
        player.stopRiding();
        game.minecraft.crosshairPickEntity = horse;
        assertEquals(new G2mHorse.Stats(15, 20, 0.3375, 0.9), stats.horse());
        game.minecraft.crosshairPickEntity = new Horse(new ClientLevel());
        assertNull(stats.horse());
        game.minecraft.crosshairPickEntity = null;
    }

    @Test
    void mumblePoseIsTheEyePositionAndLookDirection() throws Exception {
        StandInGame game = StandInGame.get();
        G2mMumblePose mumble = game.port(G2mMumblePose.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.setPos(1, 64, 2);
        player.setYRot(90);
        player.setXRot(0);
        G2mMumblePose.Pose pose = mumble.pose();
        assertEquals(1, pose.x());
        assertEquals(65.62, pose.y(), 1e-6);
        assertEquals(2, pose.z());
        assertEquals(-1, pose.lookX(), 1e-9);
        assertEquals(0, pose.lookY(), 1e-9);
        assertEquals(0, pose.lookZ(), 1e-9);
    }

    @Test
    void viewAnglesAreTheRotationsNowAndBeforeWithThePerspective() throws Exception {
        StandInGame game = StandInGame.get();
        PlayerViewAccess view = game.port(PlayerViewAccess.class);
        LocalPlayer player = PlayerWorld.enter(game);
        player.setYRot(30);
        player.setXRot(10);
        player.yRotO = 20;
        player.xRotO = 5;
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        try {
            assertEquals(new PlayerViewAccess.View(30, 10, 20, 5, 2), view.view());
        } finally {
            game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
