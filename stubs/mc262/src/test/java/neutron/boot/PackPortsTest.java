/*
 * The 26.2 pack ports over the stand-in's pack repository: Pack display's top pack (the player's
 * own, or the server's unless ignored) with its icon read from the pack's folder, and Pack
 * Organizer's lists, from the open pack screen's model or else from the repository.
 */
package neutron.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import neutron.spi.port.PackOrganizerAccess;
import neutron.spi.port.SelectedPackAccess;

class PackPortsTest {

    @Test
    void packDisplayShowsTheTopPackWithItsIcon(@TempDir Path folder) throws Exception {
        StandInGame game = StandInGame.get();
        SelectedPackAccess display = game.port(SelectedPackAccess.class);
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB), "png",
                folder.resolve("pack.png").toFile());
        PackRepository packs = game.minecraft.getResourcePackRepository();
        packs.setAvailable(List.of(pack("vanilla", PackSource.BUILT_IN, true, null),
                pack("file/Faithful", PackSource.DEFAULT, false, folder),
                pack("server", PackSource.SERVER, false, null)));
        packs.setSelected(List.of("vanilla", "file/Faithful", "server"));
        assertEquals("server", display.topPack(false).name());
        SelectedPackAccess.Pack own = display.topPack(true);
        assertEquals("file/Faithful", own.name());
        assertEquals("file/Faithful pack", own.description());
        assertTrue(own.hasIcon());
        packs.setSelected(List.of("vanilla"));
        assertNull(display.topPack(false));
    }

    @Test
    void packOrganizerListsTheOpenScreensChoicesElseTheApplied() throws Exception {
        StandInGame game = StandInGame.get();
        PackOrganizerAccess organizer = game.port(PackOrganizerAccess.class);
        PackRepository packs = game.minecraft.getResourcePackRepository();
        packs.setAvailable(List.of(pack("vanilla", PackSource.BUILT_IN, true, null),
                pack("file/A", PackSource.DEFAULT, false, null), pack("file/B", PackSource.DEFAULT, false, null)));
        packs.setSelected(List.of("vanilla", "file/A"));
        assertFalse(organizer.isOpen());
        assertEquals(List.of("file/A"), organizer.packs(true));
        assertEquals(List.of("file/B"), organizer.packs(false));
        game.onClient(() -> {
            game.minecraft.gui.setScreen(new PackSelectionScreen(packs));
            return null;
        });
        packs.setSelected(List.of("vanilla", "file/B"));
        try {
            assertTrue(organizer.isOpen());
            assertEquals(List.of("file/A"), organizer.packs(true));
            assertEquals(List.of("file/B"), organizer.packs(false));
        } finally {
            game.onClient(() -> {
                game.minecraft.gui.setScreen(null);
                return null;
            });
        }
        assertEquals(List.of("file/B"), organizer.packs(true));
    }

    private static Pack pack(String id, PackSource source, boolean required, Path folder) {
        return new Pack(id, Component.literal(id), Component.literal(id + " pack"), source, required, folder);
    }
}
