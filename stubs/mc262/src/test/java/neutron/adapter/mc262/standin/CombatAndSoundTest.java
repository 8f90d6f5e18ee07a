/*
 * On the 26.2 stand-in, what the local player does and hears: the combat feed and melee
 * observation, Kill Sounds, the item use feed, knockback and the Sound Changer's volumes. Each test
 * opens the adapter through the shared StandInGame and drives the stand-in as the game would (an
 * attack or item use through the game mode, the motion the server sets, a sound played through
 * the sound manager), then reads what the port reported or the stand-in's state.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import neutron.boot.StandInGame;
import neutron.spi.port.CombatFeed;
import neutron.spi.port.G2mKillSounds;
import neutron.spi.port.G2mKnockback;
import neutron.spi.port.ItemUseFeed;
import neutron.spi.port.MeleeObservation;
import neutron.spi.port.SoundVolumeAccess;
import org.junit.jupiter.api.Test;

class CombatAndSoundTest {
    /** An item whose use always goes through. */
    private static final Item PEARL = new Item() {
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            return InteractionResult.SUCCESS;
        }
    };

    static {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("ender_pearl")), PEARL);
    }

    /** Registers the ghast's scream with the sound manager, so that it plays. */
    private static void screams(StandInGame game) {
        game.minecraft.getSoundManager().register(SoundEvents.GHAST_SCREAM.location(), null);
    }

    /** A zombie 3 blocks ahead that the crosshair hits, and the local player attacking it. */
    private static Mob attackZombie(StandInGame game) throws Exception {
        Mob zombie = WorldScene.zombie(game, 0.5, 64, 3.5);
        game.onClient(() -> {
            game.minecraft.hitResult = new EntityHitResult(zombie, new Vec3(0.5, 65, 3.2));
            game.minecraft.startAttack();
            return null;
        });
        return zombie;
    }

    @Test
    void theLocalPlayersMeleeHitsReachTheFeedWithTheirReach() throws Exception {
        StandInGame game = StandInGame.get();
        CombatFeed feed = game.port(CombatFeed.class);
        MeleeObservation melee = game.port(MeleeObservation.class);
        var player = WorldScene.enter(game);
        List<CombatFeed.Hit> hits = new CopyOnWriteArrayList<>();
        Mob zombie;
        try {
            feed.listen(hits::add);
            zombie = attackZombie(game);
        } finally {
            feed.listen(null);
        }
        double eye = player.getEyePosition().y;
        assertEquals(1, hits.size());
        assertSame(zombie, hits.get(0).target());
        // The expected reach puts the eye at x 0.5 and z 0.5, so the hit point (0.5, 65, 3.2) lies
        // 2.7 ahead in z and eye minus 65 in height.
        assertEquals(Math.sqrt((eye - 65) * (eye - 65) + 2.7 * 2.7), hits.get(0).reach(), 1e-9);
        assertSame(hits.get(0), melee.lastHit());
        assertSame(zombie, player.getLastHurtMob());
    }

    @Test
    void killSoundsHearOfHitsOnLivingTargetsAndPlayAndStopTheirOwnSounds() throws Exception {
        StandInGame game = StandInGame.get();
        G2mKillSounds sounds = game.port(G2mKillSounds.class);
        WorldScene.enter(game);
        screams(game);
        SoundEngine engine = game.minecraft.getSoundManager().engine();
        List<Object> hit = new CopyOnWriteArrayList<>();
        try {
            sounds.listen(hit::add);
            Mob zombie = attackZombie(game);
            Mob dead = WorldScene.zombie(game, 1.5, 64, 3.5);
            dead.setHealth(0);
            game.onClient(() -> {
                game.minecraft.hitResult = new EntityHitResult(dead, new Vec3(1.5, 65, 3.2));
                game.minecraft.startAttack();
                return null;
            });
            // Only the living zombie is heard, not the one at zero health, yet dying still reports
            // that one.
            assertEquals(List.of(zombie), hit);
            assertTrue(sounds.dying(dead));
            sounds.play("minecraft:entity.ghast.scream", 0.8F, 1.2F);
            var playing = engine.playing().stream().filter(sound -> sound.getIdentifier().path().equals("entity.ghast.scream"))
                    .toList();
            assertEquals(List.of(0.8F, 1.2F), List.of(playing.get(0).getVolume(), playing.get(0).getPitch()));
            sounds.stopOwned();
            assertEquals(List.of(), engine.playing().stream().filter(playing::contains).toList());
        } finally {
            sounds.listen(null);
        }
    }

    @Test
    void itemUsesReportTheItemAndWhetherTheUseWentThrough() throws Exception {
        StandInGame game = StandInGame.get();
        ItemUseFeed feed = game.port(ItemUseFeed.class);
        var player = WorldScene.enter(game);
        List<String> uses = new CopyOnWriteArrayList<>();
        try {
            feed.listen((item, success) -> uses.add(item + " " + success));
            game.onClient(() -> {
                player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(PEARL, 1));
                game.minecraft.startUseItem();
                player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.APPLE, 1));
                game.minecraft.startUseItem();
                return null;
            });
        } finally {
            feed.listen(null);
        }
        assertEquals(List.of("minecraft:ender_pearl true", "minecraft:apple false"), uses);
    }

    @Test
    void knockbackIsTheMotionTheServerSetsOnTheLocalPlayer() throws Exception {
        StandInGame game = StandInGame.get();
        G2mKnockback knockback = game.port(G2mKnockback.class);
        var player = WorldScene.enter(game);
        Mob zombie = WorldScene.zombie(game, 0.5, 64, 3.5);
        AtomicInteger knocked = new AtomicInteger();
        try {
            knockback.listen(knocked::incrementAndGet);
            game.onClient(() -> {
                player.lerpMotion(0, 0.4, -0.3);
                zombie.lerpMotion(0, 0.4, 0.3);
                return null;
            });
        } finally {
            knockback.listen(null);
        }
        // Only the local player's motion counts, so the zombie's lerpMotion adds nothing to the
        // count.
        assertEquals(1, knocked.get());
        assertEquals(0.4, player.getDeltaMovement().y);
    }

    @Test
    void soundVolumesScaleASoundAsItStartsAndWhilePlaying() throws Exception {
        StandInGame game = StandInGame.get();
        SoundVolumeAccess volumes = game.port(SoundVolumeAccess.class);
        screams(game);
        SoundEngine engine = game.minecraft.getSoundManager().engine();
        var scream = SimpleSoundInstance.forUI(SoundEvents.GHAST_SCREAM, 1, 0.8F);
        try {
            volumes.volumes(Map.of("minecraft:entity.ghast.scream", 0.5F));
            game.onClient(() -> game.minecraft.getSoundManager().play(scream));
            // forUI takes pitch 1 and volume 0.8, so the 0.5 scale gives 0.4 as the sound starts,
            // and 0.25 later gives 0.2 while it plays.
            assertEquals(0.4F, engine.channel(scream).getVolume(), 1e-6);
            volumes.volumes(Map.of("minecraft:entity.ghast.scream", 0.25F));
            assertEquals(0.2F, engine.channel(scream).getVolume(), 1e-6);
        } finally {
            // Clears the scales and stops the sound, so later tests on the shared StandInGame
            // start without them.
            volumes.volumes(Map.of());
            game.minecraft.getSoundManager().stop(scream);
        }
    }
}
