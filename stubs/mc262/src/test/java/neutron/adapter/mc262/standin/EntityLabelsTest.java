/*
 * On the 26.2 stand-in, what is drawn on and about entities: health labels and the target
 * HUD, name tags under a nametag policy, and entity hitboxes. Each test opens the adapter through
 * the shared StandInGame, sets entities in a fresh level, calls the port and reads what the
 * stand-in's frames extracted and drew, or what the port answers.
 */
package neutron.adapter.mc262.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import neutron.boot.StandInGame;
import neutron.spi.port.EntityBoxesAccess;
import neutron.spi.port.HealthIndicatorAccess;
import neutron.spi.port.NametagAccess;
import neutron.spi.port.TargetHudAccess;
import org.junit.jupiter.api.Test;

class EntityLabelsTest {
    /** A zombie named Zed at 0.5, 64, 5.5, with 10 of 20 health and 4 absorption. */
    private static Mob zed(StandInGame game) throws Exception {
        Mob zombie = WorldScene.zombie(game, 0.5, 64, 5.5);
        zombie.setCustomName(Component.literal("Zed"));
        zombie.setHealth(10);
        zombie.setAbsorptionAmount(4);
        return zombie;
    }

    @Test
    void healthLabelsListTheLivingEntitiesWhoseLabelsTheFramePrepared() throws Exception {
        StandInGame game = StandInGame.get();
        HealthIndicatorAccess health = game.port(HealthIndicatorAccess.class);
        TargetHudAccess target = game.port(TargetHudAccess.class);
        WorldScene.enter(game);
        Mob zombie = zed(game);
        List<List<HealthIndicatorAccess.Label>> frames = new CopyOnWriteArrayList<>();
        try {
            health.onLabels(frames::add);
            game.frames(4);
        } finally {
            health.onLabels(null);
        }
        HealthIndicatorAccess.Label label = frames.get(frames.size() - 1).get(0);
        assertSame(zombie, label.entity());
        assertEquals(List.of(true, new HealthIndicatorAccess.Health(10, 20, 4), 0.5, 64 + (double) 1.8F + 0.5, 5.5),
                List.of(label.named(), label.health(), label.x(), label.y(), label.z()));
        game.onClient(() -> game.minecraft.crosshairPickEntity = zombie);
        assertSame(zombie, target.target());
        assertEquals("Zed", target.name(zombie));
    }

    @Test
    void aNametagPolicyShowsTheOwnTagInItsColourAndScalesAndShadowsTheTags() throws Exception {
        StandInGame game = StandInGame.get();
        NametagAccess nametags = game.port(NametagAccess.class);
        var player = WorldScene.enter(game);
        player.setPos(0.5, 64, -3.5);
        zed(game);
        nametags.policy(new NametagAccess.Policy() {
            @Override public boolean visible(boolean vanilla, boolean own, boolean eligible, boolean passenger,
                    boolean guiHidden) {
                return vanilla || eligible;
            }
            @Override public float scale(float vanilla) { return vanilla * 2; }
            @Override public float alpha(float vanilla) { return 0.5F; }
            @Override public boolean shadow() { return true; }
            @Override public boolean replaceOwnColor() { return true; }
            @Override public int ownColor(int fallback) { return 0xFF55FF55; }
        });
        try {
            game.onClient(() -> {
                game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                return null;
            });
            game.frames(3);
            List<Font.PreparedText> drawn = game.onClient(game.minecraft.levelRenderer::nameTags);
            // The dim part behind walls, then the tags themselves; another feature may add a suffix.
            assertEquals(List.of("Player", "Zed", "Player", "Zed"),
                    drawn.stream().map(tag -> tag.text().split(" ")[0]).toList());
            assertTrue(drawn.stream().allMatch(Font.PreparedText::dropShadow));
            NameTagFeatureRenderer.Submit own = game.onClient(() -> game.minecraft.levelRenderer.submitted().nameTags.submits().get(0));
            NameTagFeatureRenderer.Submit behind = game.onClient(
                    () -> game.minecraft.levelRenderer.submitted().nameTagsSeeThrough.submits().get(0));
            assertEquals(Optional.of(0x55FF55), own.text().visit((style, text) -> Optional.ofNullable(style.getColor()).map(color -> color.getValue()),
                    net.minecraft.network.chat.Style.EMPTY));
            assertEquals(0.05F, own.pose().m00(), 1e-6);
            assertEquals(0x7F000000, behind.backgroundColor());
        } finally {
            nametags.policy(null);
            game.onClient(() -> {
                game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
                return null;
            });
        }
    }

    @Test
    void hitboxesAreTheDrawnEntitiesBoxesWithTheirLookRays() throws Exception {
        StandInGame game = StandInGame.get();
        EntityBoxesAccess boxes = game.port(EntityBoxesAccess.class);
        WorldScene.enter(game);
        WorldScene.zombie(game, 2.5, 64, 4.5);
        WorldScene.player(game, "Other", -2.5, 64, 4.5);
        List<String> seen = new CopyOnWriteArrayList<>();
        try {
            boxes.setListener(snapshot -> {
                seen.clear();
                snapshot.visit(false, true, false, true, new EntityBoxesAccess.Visitor() {
                    @Override public void box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
                        seen.add(String.format(Locale.ROOT, "box %.2f %.2f %.2f %.2f %.2f %.2f", minX, minY, minZ, maxX, maxY, maxZ));
                    }
                    @Override public void look(double x, double y, double z, double dx, double dy, double dz) {
                        seen.add(String.format(Locale.ROOT, "look %.2f %.2f %.2f %.2f %.2f %.2f", x, y, z, dx, dy, dz));
                    }
                });
            });
            game.frames(3);
        } finally {
            boxes.setListener(null);
        }
        assertEquals(List.of("box 2.20 64.00 4.20 2.80 65.80 4.80", "look 2.50 65.74 4.50 -0.00 -0.00 1.00"), seen);
    }
}
